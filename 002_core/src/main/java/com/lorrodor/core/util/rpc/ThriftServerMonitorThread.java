/*
 * Polls the server once a second until it reports serving, then registers it in ZooKeeper once and
 * exits; the cast requires the event handler to be a LorrodorTServerEventHandler, which
 * ThriftRpcServer.start sets.
 */
package com.lorrodor.core.util.rpc;

import com.lorrodor.core.logging.Log;
import com.lorrodor.core.logging.LogFactory;

import org.apache.thrift.server.TServer;

public class ThriftServerMonitorThread extends Thread{

	 Log logger = LogFactory.getLog(ThriftServerMonitorThread.class);
	 
	 private TServer tServer;
	 
	 ThriftServerMonitorThread(TServer tServer) {
		 
		 this.tServer = tServer;
		 
	 }
	 /**
	  * 服务端开启端口后，注册zookeeper
	  */
	 public void run() {
		 while(true) {
			 try {
				 // 服务端启动后，表示是否服务已经启动完毕
				 if (tServer.isServing()){
					 ((LorrodorTServerEventHandler)tServer.getEventHandler()).registerZK();
					 logger.info("server start register zookeeper ok .....");
					 break;
				 }
				 logger.info("server not start.....");
				 Thread.sleep(1000L);
			 } catch (InterruptedException e1) {
				 e1.printStackTrace();
			 }
		 }
	 }
}
