/*
 * Deprecated static helpers that build a JhssRPCService Thrift client with the binary protocol
 * over a plain, unframed socket, reading host and port from properties/rpcClient.properties on
 * every call. sendRPCRequest builds such a client, opens its socket, calls getFromRPC with the
 * map, turns the returned bytes into an object with ParamUtil.getFromByte and closes the socket.
 */
package com.lorrodor.core.util.thrift;

import com.lorrodor.core.util.ParamUtil;
import com.lorrodor.core.util.PropertiesUtil;

import java.util.HashMap;
import java.util.Properties;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * 
 * 客户端
 * @deprecated
 */
@Deprecated
public class JhssRPCClient {
	
   public static JhssRPCService.Client getClient(){ 
	   JhssRPCService.Client client=null;
       String ip=null;
       int port=-1;
       
       if(ip==null){
    	   // A failure while reading the file is only printed, and the socket is then built from
    	   // whatever ip and port hold at that point.
    	   try{
	    	   Properties pro=PropertiesUtil.getProperties("properties/rpcClient.properties");
	    	   ip=ParamUtil.CheckParam(pro.getProperty("ip"), "");
	    	   port=ParamUtil.CheckParam(pro.getProperty("port"), -1);
	    	   System.out.println(ip+":"+port);
    	   }catch(Exception e){
    		   e.printStackTrace();
    	   }
       }
       
       // The returned client's socket is not yet open; the caller must open and close it.
       TTransport transport = new TSocket(ip, port);
       TProtocol protocol = new TBinaryProtocol(transport);
       client = new JhssRPCService.Client(protocol);  
       return client;
   }
   
   public static JhssRPCService.Client getClient(String jndi){ 
	   JhssRPCService.Client client=null;
	   String ip=null;
	   int port=-1;
	   
	   if(ip==null){
		   try{
			   Properties pro=PropertiesUtil.getProperties("properties/rpcClient.properties");
			   // For jndi "user" the keys read are user:ip and user:port.
			   ip=ParamUtil.CheckParam(pro.getProperty(jndi+":ip"), "");
			   port=ParamUtil.CheckParam(pro.getProperty(jndi+":port"), -1);
		   }catch(Exception e){
			   e.printStackTrace();
		   }
	   }
	   
	   TTransport transport = new TSocket(ip, port);
	   TProtocol protocol = new TBinaryProtocol(transport);
	   client = new JhssRPCService.Client(protocol);  
	   return client;
   }
   
   public static Object sendRPCRequest(HashMap<String, String> hm){
	   TTransport transport = null;
	   Object result=null;
	   try {
			JhssRPCService.Client client=getClient();
			// The client uses one protocol for both directions, so this is the socket the call
			// goes through.
			transport =client.getOutputProtocol().getTransport();
			transport.open();
			// Only TException is caught, which leaves result null; the finally block closes the
			// socket in either case.
			result=ParamUtil.getFromByte(client.getFromRPC(hm).array());
		} catch (TException e) {
			e.printStackTrace();
		}finally{
			if (transport != null) {
				transport.close();
			}
		}
	   return result;
   }
   
   public static Object sendRPCRequest(String jndi,HashMap<String, String> hm){
	   TTransport transport = null;
	   Object result=null;
	   try {
		   JhssRPCService.Client client=getClient(jndi);
		   transport =client.getOutputProtocol().getTransport();
		   transport.open();
		   result=ParamUtil.getFromByte(client.getFromRPC(hm).array());
	   } catch (TException e) {
		   e.printStackTrace();
	   }finally{
		   if (transport != null) {
			   transport.close();
		   }
	   }
	   return result;
   }
}
