/*
 * Sends JSON requests over HTTPS and turns the replies into text or Jackson-mapped objects. Each
 * data request first gets a connection from constructHttpConnectionObject, which sets the method
 * and JSON headers and, when a key store file exists, a TLS trust store. It then calls
 * getAccessToken, which POSTs the configured user name and password to a login endpoint and takes
 * the "token" field of the JSON reply. That token goes into the x-access-token header. No state is
 * kept between calls, so every data request does a fresh login first, and the data methods wrap
 * any failure in CFException.
 */
package com.ibm.toolkit.datacache.ui;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.fci.CFException;
import com.ibm.fci.CFReason;
import com.ibm.toolkit.preferences.ui.PreferenceUtility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class FCIRESTClient {
	
	/**
	 * Codes passed to constructHttpConnectionObject to choose the request method; any other value
	 * leaves the connection's default method, GET, in place.
	 */
	private final int HTTP_GET_METHOD = 1;
	private final int HTTP_POST_METHOD = 2;
	private final int HTTP_PUT_METHOD = 3;
	
	/**
	 * Returns the whole body of a 200 reply as UTF-8 text, or null for any other status. Any
	 * failure, a failed login included, becomes a CFException with UNKNOWN_ERROR.
	 */
	public String getData(String url) throws CFException{
		Activator.info(" url................. = " + url);
		String data = null;
	  	
		String fciUniversalJKSFile = PreferenceUtility.getFCIUniversalJKSFile();
		Activator.info("fciUniversalJKSFile = " + fciUniversalJKSFile);

		 try {
			 HttpsURLConnection con = constructHttpConnectionObject(url,HTTP_GET_METHOD,fciUniversalJKSFile);
			 
			 // The token must be fetched and set before getResponseCode below connects, because
			 // request headers cannot be set once the connection is open.
			 String jwtToken = getAccessToken();
			 con.setRequestProperty("x-access-token", jwtToken);
			 
			 StringBuilder sb = new StringBuilder();  
			 int HttpResult =con.getResponseCode(); 
			 Activator.info(" HttpResult response code =  " + HttpResult);
			 if(HttpResult ==HttpURLConnection.HTTP_OK){
				 Activator.info(" con.getResponseMessage() =  " + con.getResponseMessage());
				 BufferedReader br = new BufferedReader(
						 new InputStreamReader(con.getInputStream(),"utf-8"));
				 String line = null;  
				 // readLine drops the line terminators and a newline is appended to each line, so
				 // a body "a\r\nb" comes back as "a\nb\n".
				 while ((line = br.readLine()) != null) {  
					 sb.append(line + "\n");  
				 }
				 br.close();
				 Activator.info(" > "+sb.toString()); 
					 
				 data = sb.toString();
			 }else{
				 Activator.info("No data");
			 }
		}catch (Exception e) {
			throw new CFException(CFReason.UNKNOWN_ERROR, e);
		}
		 
		return data;
    }
	
	
	/**
	 * Builds the login URL by appending the path directly to the configured auth URL, so that URL
	 * must end with a slash. Returns the "token" value of a 200 reply, or null for any other
	 * status or a reply without that key. I/O and JSON errors propagate as plain exceptions, which
	 * the calling methods wrap.
	 */
	public String getAccessToken() throws Exception{
		String serverEndPointDomainName = PreferenceUtility.getSecurityAuthURL();
		String url = serverEndPointDomainName + "security-auth/api/v1.0/login/ldap";
		
		Activator.info(" getAccessToken ::: url = " + url);

		String token = null;
		HttpsURLConnection con = constructHttpConnectionObject(url,HTTP_POST_METHOD,PreferenceUtility.getFCIUniversalJKSFile());
		// the credentials travel in the request body, not in the url
		Map<String,String> credentials = new HashMap<String,String>();
		credentials.put("username", PreferenceUtility.getSecurityAuthRESTAPIUserName());
		credentials.put("password", PreferenceUtility.getSecurityAuthRESTAPIPassword());
		// The body has to be written before getResponseCode sends the request; try-with-resources
		// closes the stream so the JSON is complete before it is sent.
		try (OutputStream out = con.getOutputStream()) {
			new ObjectMapper().writeValue(out, credentials);
		}
		 
		StringBuilder sb = new StringBuilder();  
		int HttpResult =con.getResponseCode(); 
		if(HttpResult ==HttpURLConnection.HTTP_OK){
			token= con.getResponseMessage();
			BufferedReader br = new BufferedReader(
					 new InputStreamReader(con.getInputStream(),"utf-8"));
			String line = null;  
			while ((line = br.readLine()) != null) {  
					sb.append(line + "\n");  
				 }
			br.close();
			
			Map<String,String> map = new HashMap<String,String>();
			
			ObjectMapper objectMapper = new ObjectMapper();
			// The reply must be a flat JSON object; an object or array as a value makes Jackson
			// throw here.
			map = objectMapper.readValue(
					  sb.toString(), new TypeReference<Map<String,String>>(){});
			
			token = map.get("token");
			Activator.info("token = " + (token != null ? "<redacted>" : null));

			
		}else{
			Activator.info("No token");
		}
		 
		return token;
	}
	
	
	/**
	 * Sends a POST without writing a body and maps the JSON of a 200 reply straight onto objType
	 * with Jackson; any other status logs a line and returns null. Every exception, the login's
	 * included, is rethrown as CFException with its localized message as the argument.
	 */
	public Object issueRESTPost(String url, Class<?> objType) throws CFException{
		Activator.info(" In issueRESTPost ::: url = " + url);
		
		Object obj = null;
		   try {                             
			   String fciUniversalJKSFile = PreferenceUtility.getFCIUniversalJKSFile();
				
			   HttpsURLConnection con = constructHttpConnectionObject(url,HTTP_POST_METHOD,fciUniversalJKSFile);
				
				 String jwtToken = getAccessToken();
				 con.setRequestProperty("x-access-token", jwtToken);
				
				 int HttpResult =con.getResponseCode(); 
				 if(HttpResult ==HttpURLConnection.HTTP_OK){
					 Activator.info(" issueRESTPost ::: response message = " + con.getResponseMessage());
					 InputStream inStr = con.getInputStream();
					 if(inStr !=null){
						ObjectMapper objectMapper = new ObjectMapper();
						obj = objectMapper.readValue(inStr, objType);
					 }
				 }else{
					Activator.info("could not construct the object as requested by the introspect API.");
				 }
				 
		        } catch (Exception e) {
		        	CFException cfe = new CFException(CFReason.UNKNOWN_ERROR, 
		  	  				new Object[] { e.getLocalizedMessage() }, 
		  	  				e);
		    		Activator.info(" Exception while creating java object from input stream. " + e.getMessage());
		    		throw cfe;
		        }
		
		   
		return obj;
	}
	
	
	/**
	 * Sends json, when not null, as a UTF-8 PUT body and maps a 200 reply onto objType. For other
	 * statuses it records the code and reason phrase. For 400 and up it also reads the error body
	 * and keeps its "message" field, or the raw text if the body is not JSON. That recorded error
	 * is thrown as REST_REQUEST_FAILED only after the try block, so the catch-all that turns
	 * transport failures into UNKNOWN_ERROR never sees it.
	 */
	public Object issueRESTPUT(String url, String json, Class<?> objType) throws CFException{
		Activator.info(" In issueRESTPUT ::: url = " + url);
		Object obj = null;
		OutputStreamWriter wr = null;
		int errorCode = -1;
		String httpErrorMessage = null;
		String errorMessage = null;
		
		try {                             
			   String fciUniversalJKSFile = PreferenceUtility.getFCIUniversalJKSFile();
				
			   HttpsURLConnection con = constructHttpConnectionObject(url,HTTP_PUT_METHOD,fciUniversalJKSFile);
				
			   con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			   con.setDoOutput(true);
			   con.setDoInput(true);
		
			   String jwtToken = getAccessToken();
			   con.setRequestProperty("x-access-token", jwtToken);
			   
			   if (json != null) {
				   wr = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
				   wr.write(json.toString());
				   wr.flush();  
				   wr.close();
			   }
			   
			   int HttpResult =con.getResponseCode(); 
			   Activator.info(" In issueRESTPUT ::: HttpResult = " + HttpResult);
				
			   if(HttpResult ==HttpURLConnection.HTTP_OK){
				 Activator.info(" issueRESTPUT ::: response message = " + con.getResponseMessage());
				 InputStream inStr = con.getInputStream();
				 if(inStr !=null){
					ObjectMapper objectMapper = new ObjectMapper();
					obj = objectMapper.readValue(inStr, objType);
				 }
			   }else{				
					errorCode = HttpResult;
					httpErrorMessage = con.getResponseMessage();
					
					// Below 400, for example a 204 or a redirect, no error body is read and
					// errorMessage stays null.
					if(HttpResult >= 400){
					
						StringBuilder result = new StringBuilder();
						InputStream in = new BufferedInputStream(con.getErrorStream());
						BufferedReader reader = new BufferedReader(new InputStreamReader(in));
						String line;
						while ((line = reader.readLine()) != null) {
					     result.append(line);
					    }
						reader.close();
						in.close();
						// An empty error body leaves errorMessage null. A non-JSON body, such as
						// an HTML page, makes Jackson throw an IOException subtype, and the text
						// is then used as it stands.
						if(result.length() > 0){
							try {
								ObjectMapper objectMapper = new ObjectMapper();
								Map<String,Object> errorJsonsMap = objectMapper.readValue(result.toString(), Map.class);
								errorMessage = (String)errorJsonsMap.get("message");
							} catch (IOException e) {
								errorMessage = result.toString();
							}
						}
					}
				 
					Activator.info(" In issueRESTPUT :::: When response code is not HTTP_OK ::::: con.getResponseMessage() ::::: "	+
							con.getResponseMessage());
					Activator.info("could not construct the object as requested by the introspect API.");
			   }
		 	    
	    } catch (Exception e) {
	      	CFException cfe = new CFException(CFReason.UNKNOWN_ERROR, 
	  	  			new Object[] { e.getLocalizedMessage() }, 
	  	  			e);
    		Activator.info(" Exception while creating java object from input stream. " + e.getMessage());
    		throw cfe;
	     } finally {
			   if (wr != null)
				try {
					wr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		
		// Both values must be set. A non-200 reply without a reason phrase skips this block, and
		// the method returns null.
		if((errorCode !=-1) && (httpErrorMessage !=null)){
			String message = "" + System.lineSeparator() + "Error code = " + Integer.toString(errorCode) + "." + System.lineSeparator() + " Http error message = " + httpErrorMessage + " error message = " + errorMessage;
			Exception e = new Exception(message);
			
			// Only the start of the request body is shown in the error
			String jsonExcerpt = json == null ? "" : json.substring(0, Math.min(90, json.length()));
			// The message arguments are the first 90 characters of the body followed by "... }",
			// then the status code, then the reason phrase and server message separated by blank
			// lines. A 200-character body shows only its first 90 characters, while a 40-character
			// body is shown whole.
			CFException cfe = new CFException(
					CFReason.REST_REQUEST_FAILED, 
					new Object[] {System.lineSeparator()+jsonExcerpt +"... } "+System.lineSeparator(), Integer.toString(errorCode), httpErrorMessage + System.lineSeparator() + System.lineSeparator() + errorMessage
					},
					e);
			
			throw cfe;
		}
		
		return obj;
	}
	
	/**
	 * Opens, but does not yet connect, an HTTPS connection with input and output enabled and JSON
	 * Content-Type and Accept headers. A non-https URL fails the cast with a ClassCastException,
	 * which neither catch below handles.
	 */
	private HttpsURLConnection constructHttpConnectionObject(String url, int httpMethodType, String jksFilePath) throws Exception{
		HttpsURLConnection con = null;
		
		try {                             
 	        URL object=new URL(url);                        
 	
 	        con = (HttpsURLConnection) object.openConnection();
 	        // With no readable key store file, the JVM's default trust store applies. With one,
 	        // only the certificates in that store are trusted, because the new SSLContext replaces
 	        // the default trust managers.
 	        if (jksFilePath != null && new File(jksFilePath).isFile()) {
 	        	// trust the FCI server's certificates in the key store
 	        	KeyStore keyStore = KeyStore.getInstance("JKS");
 	        	try (InputStream in = new FileInputStream(jksFilePath)) {
 	        		// A null password loads the store without checking its integrity, which is
 	        		// enough to read trusted certificates.
 	        		keyStore.load(in, null);
 	        	}
 	        	TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
 	        	trustManagerFactory.init(keyStore);
 	        	SSLContext sslContext = SSLContext.getInstance("TLS");
 	        	sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
 	        	con.setSSLSocketFactory(sslContext.getSocketFactory());
 	        }
 	        con.setDoOutput(true);
 	        con.setDoInput(true);
 	        con.setRequestProperty("Content-Type", "application/json");
 	        con.setRequestProperty("Accept", "application/json");
 	
 	        if(httpMethodType==HTTP_GET_METHOD){
 	        	con.setRequestMethod("GET");
 	        }else if (httpMethodType==HTTP_POST_METHOD){
 	        	con.setRequestMethod("POST");
 	        }else if (httpMethodType==HTTP_PUT_METHOD){
 	        	con.setRequestMethod("PUT");
 	        }
	    }  catch(ProtocolException pe){
	    	// ProtocolException is a subclass of IOException, so it has to be caught first. Both
	    	// are logged and rethrown wrapped in a plain Exception.
	    	Activator.warning(-1, pe.getMessage(), pe);
	    	throw new Exception(pe);
	    }catch (IOException ioe){
	    	Activator.warning(-1, ioe.getMessage(), ioe);
	    	throw new Exception(ioe);
	    }
		
		return con;
	}
}
