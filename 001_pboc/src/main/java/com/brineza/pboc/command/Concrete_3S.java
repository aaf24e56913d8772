/*
 * Validates a key index and a 32-hex-character dvfData string, then builds a request beginning
 * "3S00A". The request carries the token of the key under nodeApp and nodeID (key type "E", SM4),
 * the digit 1, dvfData, a three-character code chosen from the index, and the letter S. getCommand
 * sends it whole, and getCommand1, getToken and getCommand2 give the prefix, the token and the
 * tail.
 */
package com.brineza.pboc.command;

import java.nio.ByteBuffer;

public class Concrete_3S extends HSMCommandIC {

	private String nodeApp;
	private String nodeID;
	private String keyType = "E";
	private String dvfData;
	private String genKeyCode;

	public Concrete_3S(String nodeApp, String nodeID, String keyIndex,
			String keyLen, String dvfData) throws Exception {

		if (null == keyIndex) {
			throw new Exception("kmcKeyFlag 值不能为空");
		}

		if (!keyIndex.equals("1") && !keyIndex.equals("2")
				&& !keyIndex.equals("3")) {
			throw new Exception("kmcKeyFlag 值不正确：" + keyIndex);
		}
		// Index "2" selects "008", and "1" and "3" both select "00A".
		genKeyCode = "00A";
		if (keyIndex.equals("1")) {
			genKeyCode = "00A";
		} else if (keyIndex.equals("2")) {
			genKeyCode = "008";
		} else {
			genKeyCode = "00A";
		}

		CommandUtil.CheckHexStrLen("dvfData", dvfData, 32);
		this.dvfData = dvfData;
		checkNotNull("nodeApp", nodeApp);
		checkNotNull("nodeID", nodeID);
		this.nodeApp = nodeApp;
		this.nodeID = nodeID;

	}

	public Concrete_3S() {

	}

	@Override
	public byte[] getCommand() {
		byte[] keyinfo = CommandUtil.readKeyToken(this.nodeApp,
				this.nodeID, this.keyType, "SM4");
		// This command allocates the larger BUFFER_9704, not the BUFFER_2048 that the other
		// commands use.
		ByteBuffer bb = ByteBuffer.allocate(ShareVar.BUFFER_9704);
		bb.put("3S".getBytes());
		bb.put("00A".getBytes());
		// A zero byte separates the fixed prefix from the token; the split form carries no such
		// byte.
		bb.put((byte) 0);
		bb.put(keyinfo);
		bb.put("1".getBytes());
		bb.put(dvfData.getBytes());
		bb.put(genKeyCode.getBytes());
		bb.put("S".getBytes());
		bb.flip();
		byte[] txMsg = new byte[bb.limit()];
		bb.get(txMsg);
		bb.clear();
		return txMsg;

	}

	@Override
	public byte[] getAuth() {

		return this.getAuth(this.nodeApp, "KMCUpdate");
	}

	@Override
	public byte[] getCommand1() {
		StringBuilder builder = new StringBuilder();
		builder.append("3S");
		builder.append("00A");
		return builder.toString().getBytes();
	}

	@Override
	public byte[] getToken() {
		return CommandUtil.readKeyToken(this.nodeApp, this.nodeID,
				this.keyType, "SM4");
	}

	@Override
	public byte[] getCommand2() {
		// Rebuilds the same tail that getCommand writes after the token, in the same order.
		StringBuilder builder = new StringBuilder();
		builder.append("1");
		builder.append(this.dvfData);
		builder.append(this.genKeyCode);
		builder.append("S");
		return builder.toString().getBytes();

	}

}
