/*
 * Builds a mail-service URL from the sender, recipient, subject and copy addresses, then sends the
 * message body to it as a POST through AUL_HttpRequest. The two shorter overloads pass empty
 * reply-to, cc and bcc values, and one of them passes no listener.
 */
package com.pribevel.buildit.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AUL_MailMan {
	public static void sendEMail(String mailTo, String myName, String myMail, String subj, String replyTo, String cc, String bcc, Context context, AUL_HttpRequest.onRequestCompleteListener httpReqListener, String message) {
		String URL = null;
		try {
			// Each value is URL-encoded as UTF-8, so a null argument throws here. The message
			// query value stays empty because the text is sent in the POST body as the message
			// field.
			URL = "http://mailer.example/sendMail/sendMail.php?"
	        			+ "token=YOUR_MAIL_TOKEN"
	        			+ "&myPath="
	        			+ "&myfile="
	        			+ "&myName="
	        			+ URLEncoder.encode(myName, "UTF-8")
	        			+ "&mailTo="
	        			+ URLEncoder.encode(mailTo, "UTF-8")
	        			+ "&myMail="
	        			+ URLEncoder.encode(myMail, "UTF-8")
	        			+ "&subj="
	        			+ URLEncoder.encode(subj, "UTF-8")
	        			+ "&message="
	        			+ ""
	        			+ "&replyTo="
	        			+ URLEncoder.encode(replyTo, "UTF-8")
	        			+ "&cc="
	        			+ URLEncoder.encode(cc, "UTF-8")
	        			+ "&bcc="
	        			+ URLEncoder.encode(bcc, "UTF-8");
	 	} catch (UnsupportedEncodingException e) {
	 		e.printStackTrace();
		}
		
		AUL_HttpRequest request = new AUL_HttpRequest(context, httpReqListener);
		String[] postArray = {URL, message};
		request.execute(postArray);
	}
	
	public static void sendEMail(String mailTo, String myName, String myMail, String subj, Context context, String message) {
		sendEMail(mailTo, myName, myMail, subj,"", "", "", context, null, message);
	}
	
	public static void sendEMail(String mailTo, String myName, String myMail, String subj, Context context, String message, AUL_HttpRequest.onRequestCompleteListener httpReqListener) {
		sendEMail(mailTo, myName, myMail, subj,"", "", "", context, httpReqListener, message);
	}
}
