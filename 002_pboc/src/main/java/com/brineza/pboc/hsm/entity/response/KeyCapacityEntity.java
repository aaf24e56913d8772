/*
 * Response bean with four int capacity counts, one each for RSA, SM2, KEK and SM9 keys, filled in
 * through setters.
 */
package com.brineza.pboc.hsm.entity.response;

public class KeyCapacityEntity {
	
    /**
     * Each count is zero until its setter runs, so an unset field cannot be told apart from a
     * reported capacity of zero.
     */
    private int rsaCapacity;
    private int sm2Capacity;
    private int kekCapacity;
    private int sm9Capacity;
    
	public int getRsaCapacity() {
		return rsaCapacity;
	}
	public void setRsaCapacity(int rsaCapacity) {
		this.rsaCapacity = rsaCapacity;
	}
	public int getSm2Capacity() {
		return sm2Capacity;
	}
	public void setSm2Capacity(int sm2Capacity) {
		this.sm2Capacity = sm2Capacity;
	}
	public int getKekCapacity() {
		return kekCapacity;
	}
	public void setKekCapacity(int kekCapacity) {
		this.kekCapacity = kekCapacity;
	}
	public int getSm9Capacity() {
		return sm9Capacity;
	}
	public void setSm9Capacity(int sm9Capacity) {
		this.sm9Capacity = sm9Capacity;
	}
    
}
