/*
 * Looks up the application server's IP address. For the two remote network types, resolveServerIp
 * posts through fetchServerIp to a lookup script on one of two configured hosts, and falls back to
 * the other host on an empty result. For the local types, it reads AppConfig.serverAddresses
 * directly. extractIp accepts only responses ending in "$$$" that contain two dotted addresses
 * joined by a colon. The result lands in the static serverIp field, and publicNetworkFlag carries
 * the network choice into the request.
 */
package com.solberix.retailerpos;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import com.solberix.common.AppConfig;
import com.solberix.net.FormPoster;

public class ServerIpResolver {

	/**
	 * Static, so the last resolved address is visible through the class; each resolveServerIp call
	 * overwrites it.
	 */
	public static String serverIp = "";
	/**
	 * Set by resolveServerIp, "1" for public and "0" for private, before each fetchServerIp call,
	 * and read by the callable as the publicnetwork form value.
	 */
	private String publicNetworkFlag;
	
	/**
	 * A response of the form A.B.C.D:E.F.G.H$$$, each part one to three digits, has the marker
	 * stripped, passes the pattern and yields A.B.C.D; anything else yields the empty string.
	 * Input shorter than three characters makes substring throw, and fetchIp's catch turns that
	 * into an empty result.
	 */
	private String extractIp(String fetchedIp){
		String serverIp = "";
		
		if(fetchedIp.substring(fetchedIp.length() - 3, fetchedIp.length())
				.equals("$$$")){
			serverIp = fetchedIp.substring(0,fetchedIp.length() - 3);
			Pattern r = Pattern.compile("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}:[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
			
			Matcher m = r.matcher(serverIp);
			// find matches anywhere in the string, so extra text around the pair still passes;
			// only the text before the first colon is kept.
			if(m.find())
				serverIp = serverIp.split(":")[0];
			else
				serverIp = "";
		}
		else
			serverIp = "";
			
		return serverIp;
	}

	/**
	 * The request runs on a new single-thread executor, but future.get blocks the caller until it
	 * finishes, so this call is still synchronous. The executor is shut down after the result
	 * arrives.
	 */
	public String fetchServerIp(final String dnsServer)
			throws InterruptedException,
			ExecutionException {
		
		ExecutorService executor = Executors.newSingleThreadExecutor();
		
		Future<String> future = executor.submit(new Callable<String>() {

			public String fetchIp() {
				
				FormPoster fp = new FormPoster();
				String fetchedIp = "";
				String serverIp = "";
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);
				nameValuePairs.add(new BasicNameValuePair("state", AppConfig.allowedStates));
				nameValuePairs.add(new BasicNameValuePair("brand", "T3"));
				// publicNetworkFlag is read when the task runs, after resolveServerIp has set it.
				nameValuePairs.add(new BasicNameValuePair("publicnetwork",publicNetworkFlag));
				
				String url = "http://" + dnsServer
						+ "/dnspos/getserverip.php";

				try {
					fetchedIp = fp.post(url, nameValuePairs);

					// An empty response or any exception gives "", which resolveServerIp treats as
					// a failed attempt.
					if (!fetchedIp.equals("")) {
						fetchedIp = fetchedIp.trim();
						serverIp = extractIp(fetchedIp).trim();
					} else {
						serverIp = "";
					}

				} catch (Exception e) {
					e.printStackTrace();
					serverIp = "";
				}

				return serverIp;
				
			} 

			@Override
			public String call() {
				return fetchIp();
			}
			
		});
		
		String returnIP = future.get();
		executor.shutdown();
		
		return returnIP;
		
	}

	public String resolveServerIp(String network) {

		/**
		 * Takes PUBLIC, PRIVATE, LOCAL_PRIVATE or LOCAL_PUBLIC as its parameter
		 * network. For PUBLIC and PRIVATE it asks one of the two DNS servers of
		 * that network, as configured in the static map in AppConfig, for the
		 * server IP; the first one is picked at random and on an empty answer
		 * the other one is tried. For the local types the address is read from
		 * that map directly. Assigns serverIp accordingly and finally returns it.
		 */

		Random generator = new Random();
		// nextInt may be negative, so code is -1, 0 or 1. A code of 0 starts with the first
		// server, and -1 or 1 starts with the second. Each failed pass increments code, which
		// flips the choice: 0 becomes 1 (second server), 1 becomes 2 (first server), -1 becomes 0
		// (first server).
		int code = generator.nextInt() % 2;
	
		// At most two passes are made, and the loop exits early on a non-blank address.
		for(int i = 1;i<3;i++){
			
			if (network.equals("PUBLIC")) {
				
				publicNetworkFlag = "1";
			
				try {
					
					if (code == 0 || code == 2) {
						serverIp = fetchServerIp(AppConfig.serverAddresses.get("PUBLIC1"));
					}

					else {
						serverIp = fetchServerIp(AppConfig.serverAddresses.get("PUBLIC2"));
					}

				} catch (Exception e) {

				}

			} 
			else if (network.equals("PRIVATE")) {
				
				publicNetworkFlag = "0";

				try {

					if (code == 0 || code == 2) {
						serverIp = fetchServerIp(AppConfig.serverAddresses.get("PRIVATE1"));
					}

					else {
						serverIp = fetchServerIp(AppConfig.serverAddresses.get("PRIVATE2"));
					}

				} catch (Exception e) {

				}
			}
			else if(network.equals("LOCAL_PRIVATE")){
				
				serverIp = AppConfig.serverAddresses.get("LOCAL_PRIVATE");	
			}
			else if(network.equals("LOCAL_PUBLIC")){
				
				serverIp = AppConfig.serverAddresses.get("LOCAL_PUBLIC");
			}
			else{
				// An unknown network type returns this message directly without touching serverIp.
				return "Invalid Network Type.";
			}

			// A value that is blank after trimming counts as a failure; for the local types, the
			// second pass repeats the same map lookup.
			if (!serverIp.trim().equals(""))
				break;
			else {
				code++;
			}
			
		}
			
		return serverIp;
	}

}
