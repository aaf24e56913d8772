/*
 * Converts between the HSM key structures and java.security keys, for SM2 and for RSA. SM2
 * structures hold raw 32-byte big-endian coordinates and a 32-byte scalar. These become EC keys
 * over SM2_SPEC through a Bouncy Castle KeyFactory. RSA structures hold fixed-width big-endian
 * fields, which become RSA specs through the default provider. toBytes and toBigInteger are the
 * shared encode and decode steps, and both treat every number as unsigned. The only shared state
 * is the constant curve and the provider.
 */
package com.brineza.pboc.util;

import com.brineza.pboc.hsm.entity.RSARefPrivateKey;
import com.brineza.pboc.hsm.entity.RSARefPublicKey;
import com.brineza.pboc.hsm.entity.SM2RefPrivateKey;
import com.brineza.pboc.hsm.entity.SM2RefPublicKey;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.ECFieldFp;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPrivateKeySpec;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.EllipticCurve;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * 密钥结构与 java.security 密钥之间的转换。
 * SM2 密钥为 SM2 推荐曲线上的 EC 密钥；RSA 结构中每个数以大端写在其字段的开头，
 * 模数、公钥指数、私钥指数占 bits/8 字节，素数及其系数占 bits/16 字节。
 */
public class DataConverUtil {

	/**
	 * Bit count written into every SM2 structure this class builds.
	 */
	private static final int SM2_BITS = 256;

	/**
	 * Byte width of an SM2 coordinate or private scalar: 256 bits / 8.
	 */
	private static final int SM2_LEN = 32;

	/** SM2 推荐曲线参数 */
	public static final ECParameterSpec SM2_SPEC = new ECParameterSpec(
			new EllipticCurve(new ECFieldFp(hex("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF")),
					hex("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC"),
					hex("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93")),
			new ECPoint(hex("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7"),
					hex("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0")),
			hex("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123"), 1);

	/**
	 * One provider instance passed straight to KeyFactory.getInstance, so EC keys come from Bouncy
	 * Castle without registering it with Security.
	 */
	private static final BouncyCastleProvider BC = new BouncyCastleProvider();

	private static BigInteger hex(String value) {
		return new BigInteger(value, 16);
	}

	/** 小端 4 字节 */
	public static byte[] int2bytes(int value) {
		// Least significant byte first: 0x01020304 gives {04, 03, 02, 01}.
		return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
	}

	/** 无符号大端，左补零或截去高位至 len 字节 */
	public static byte[] toBytes(BigInteger value, int len) {
		// toByteArray is signed two's complement, so a positive value whose top bit is set gets an
		// extra leading zero byte. Taking only the last n bytes drops that byte.
		byte[] src = value.toByteArray();
		byte[] dest = new byte[len];
		int n = Math.min(src.length, len);
		// Right-aligns the value. For example, 0x01FF with len 4 gives src {01, FF} and dest {00,
		// 00, 01, FF}. If src is longer than len, its leading high bytes are cut off.
		System.arraycopy(src, src.length - n, dest, len - n, n);
		return dest;
	}

	private static BigInteger toBigInteger(byte[] src, int offset, int len) {
		// Signum 1 reads the slice as unsigned, so a first byte of 0x80 or above still gives a
		// positive number. If offset + len runs past the array end, copyOfRange pads the slice
		// with zeros.
		return new BigInteger(1, Arrays.copyOfRange(src, offset, offset + len));
	}

	public static PublicKey Ref2PublicKey(SM2RefPublicKey ref) throws Exception {
		// X and Y are read as unsigned big-endian numbers and paired with the fixed SM2
		// parameters; the structure's bit count is not consulted.
		ECPoint w = new ECPoint(new BigInteger(1, ref.getX()), new BigInteger(1, ref.getY()));
		return KeyFactory.getInstance("EC", BC).generatePublic(new ECPublicKeySpec(w, SM2_SPEC));
	}

	public static PrivateKey Ref2PrivateKey(SM2RefPrivateKey ref) throws Exception {
		return KeyFactory.getInstance("EC", BC).generatePrivate(new ECPrivateKeySpec(new BigInteger(1, ref.getD()), SM2_SPEC));
	}

	public static SM2RefPublicKey PublicKey2Ref(PublicKey key) {
		// Keys that are not ECPublicKey fail this cast with ClassCastException.
		ECPoint w = ((ECPublicKey) key).getW();
		SM2RefPublicKey ref = new SM2RefPublicKey();
		// Each coordinate is padded to exactly 32 bytes, so a coordinate with leading zero bytes
		// still fills its whole field.
		ref.SetValue(SM2_BITS, toBytes(w.getAffineX(), SM2_LEN), toBytes(w.getAffineY(), SM2_LEN));
		return ref;
	}

	public static SM2RefPrivateKey PrivateKey2Ref(PrivateKey key) {
		SM2RefPrivateKey ref = new SM2RefPrivateKey();
		ref.SetValue(SM2_BITS, toBytes(((ECPrivateKey) key).getS(), SM2_LEN));
		return ref;
	}

	public static PublicKey RSARef2PublicKey(RSARefPublicKey ref) throws Exception {
		// Bytes needed for the bit count, rounded up: 1024 bits gives 128 and 1025 gives 129.
		int len = (ref.bits + 7) / 8;
		// Each value is taken from the first len bytes of its field. RSAPublicKey2Ref writes them
		// the same way, right-aligned inside those len bytes.
		return KeyFactory.getInstance("RSA").generatePublic(
				new RSAPublicKeySpec(toBigInteger(ref.getM(), 0, len), toBigInteger(ref.getE(), 0, len)));
	}

	public static PrivateKey RSARef2PrivateKey(RSARefPrivateKey ref) throws Exception {
		// Fields are read from the flat byte image at fixed offsets. The modulus starts at 4. The
		// public and private exponents follow 256 bytes apart, at 260 and 516. The two primes,
		// their exponents and the coefficient start at 772 and sit 128 bytes apart.
		byte[] b = ref.getBytes();
		int len = (ref.bits + 7) / 8;
		// Half of len, rounded up: 1024 bits gives 64 bytes for each prime-sized field.
		int plen = (ref.bits + 15) / 16;
		return KeyFactory.getInstance("RSA").generatePrivate(new RSAPrivateCrtKeySpec(
				toBigInteger(b, 4, len), toBigInteger(b, 260, len), toBigInteger(b, 516, len),
				toBigInteger(b, 772, plen), toBigInteger(b, 900, plen), toBigInteger(b, 1028, plen),
				toBigInteger(b, 1156, plen), toBigInteger(b, 1284, plen)));
	}

	public static RSARefPublicKey RSAPublicKey2Ref(PublicKey key) {
		RSAPublicKey rsa = (RSAPublicKey) key;
		// The bit count comes from the modulus itself: a 2048-bit key gives len 256, which fills
		// its 256-byte half of the body.
		int bits = rsa.getModulus().bitLength();
		int len = (bits + 7) / 8;
		// The modulus goes in the first 256 bytes and the exponent from byte 256 on. A modulus
		// over 2048 bits makes the exponent copy throw IndexOutOfBoundsException.
		byte[] body = new byte[512];
		System.arraycopy(toBytes(rsa.getModulus(), len), 0, body, 0, len);
		System.arraycopy(toBytes(rsa.getPublicExponent(), len), 0, body, 256, len);
		RSARefPublicKey ref = new RSARefPublicKey();
		ref.SetValue(bits, body);
		return ref;
	}

	public static RSARefPrivateKey RSAPrivateKey2Ref(PrivateKey key) {
		// Only CRT private keys are accepted; any other PrivateKey fails the cast.
		RSAPrivateCrtKey rsa = (RSAPrivateCrtKey) key;
		int bits = rsa.getModulus().bitLength();
		int len = (bits + 7) / 8;
		// The primes and CRT values are sized to half the modulus, rounded up, for example 64
		// bytes for 1024 bits.
		int plen = (bits + 15) / 16;
		RSARefPrivateKey ref = new RSARefPrivateKey();
		ref.setBits(bits);
		ref.setM(toBytes(rsa.getModulus(), len));
		ref.setE(toBytes(rsa.getPublicExponent(), len));
		ref.setD(toBytes(rsa.getPrivateExponent(), len));
		ref.setPrime(toBytes(rsa.getPrimeP(), plen));
		ref.setPrime2(toBytes(rsa.getPrimeQ(), plen));
		ref.setPexp(toBytes(rsa.getPrimeExponentP(), plen));
		ref.setPexp2(toBytes(rsa.getPrimeExponentQ(), plen));
		ref.setCoef(toBytes(rsa.getCrtCoefficient(), plen));
		return ref;
	}
}
