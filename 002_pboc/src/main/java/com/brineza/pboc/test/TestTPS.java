/*
 * Measures the throughput of SM2 internal signing. 200 copies of one Runnable run at the same
 * time, and each makes 10000 sign calls, borrowing and releasing a client around every call. After
 * each call the shared endTime is pushed forward. test waits for the pool to finish, then divides
 * the total call count by the elapsed seconds.
 */
package com.brineza.pboc.test;

import com.brineza.pboc.mina.client.Client;
import com.brineza.pboc.service.imp.HSMJCEApiServiceImp;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TestTPS {
	private static Logger logger = LoggerFactory.getLogger(TestTPS.class);
	private final ExecutorService scheduler = Executors
			.newScheduledThreadPool(200);
	public static long startTime;
	public static long endTime;
	public static int loop = 200;
	public static int repeat = 10000;
	static HSMJCEApiServiceImp imp = new HSMJCEApiServiceImp();

	final Runnable beeper = new Runnable() {
		public void run() {
			for (int i = 0; i < repeat; i++) {
				 Client client = null;
				try {
					client = imp.getClient();
					imp.hsmSM2InternalSign(0, "12345678123456781234567812345678"
							.getBytes(), "11111111", client);
				} catch (Exception e) {
					e.printStackTrace();
				} finally{
					imp.releaseClient(client);
				}
				// This runs even after a failed sign call, because it sits after the finally
				// block.
				Long time2 = new Date().getTime();
				// The lock on TestTPS.class makes the compare-and-set atomic across threads, so
				// endTime ends up as the latest completion time.
				synchronized (TestTPS.class) {
					endTime = time2 > endTime ? time2 : endTime;
				}
			}
		}
	};

	public void test() {
		startTime = new Date().getTime();
		System.out.println("TPS测试进行中，请稍后");

		for (int i = 0; i < loop; ++i)
			scheduler.execute(beeper);
		// shutdown lets the tasks already submitted finish, and the loop below spins until all of
		// them have.
		scheduler.shutdown();
		while (!scheduler.isTerminated()) {
		}

		DecimalFormat df = new DecimalFormat("#");

		// 200 × 10000 = 2,000,000 calls, which fits in an int before widening to double.
		double total = loop * repeat;
		logger.debug("总共产生非对称密钥对数量为" + (df.format(total)) + "对");

		double during = endTime - startTime;
		logger.debug("花费时间 " + during + "毫秒");
		double time = during / 1000;

		// For example, 2,000,000 calls in 100000 ms gives 100 s and a logged tps of 20000.
		logger.debug("tps is {}", df.format(total / time));

	}

	public static void main(String[] args) {

		try {
			new TestTPS().test();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

}
