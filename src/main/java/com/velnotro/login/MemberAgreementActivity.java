/*
 * Member agreement screen together with a loader for its texts. onCreate only builds the layout
 * and a back button whose listener, MemberAgreementCloseClick, initListener creates first.
 * loadAgreement fetches an XML document through fetchXml and copies the text of each string
 * element whose name attribute matches one of its keys into an AgreementText. fetchXml does
 * blocking network I/O, so callers have to run it off the UI thread.
 */
package com.velnotro.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.velnotro.model.MethodDef;
import com.velnotro.sdk.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MemberAgreementActivity extends Activity {

	private Button backButton;
	private MethodDef.DisplayScale displayScale;
	private View.OnClickListener clickListener;
	
	private void initListener(){
		clickListener = new MemberAgreementCloseClick(this);
	}

	/**
	 * Plain holder for the agreement sections; any field with no matching string element in the
	 * reply stays null.
	 */
	public class AgreementText {
		public String memberLetter, //入會聲明書
	    			personalInformation, //個人資料使用範圍聲明
	    			personalInformationWord,
	    			memberConsent,   //會員利用同意事項
	    			memberConsentWord,
	    			privacyPolicy,
	    			privacyPolicyWord,
	    			termsService,
	    			termsServiceWord,
	    			agreementTitle;
	}

	/**
	 * Returns null when the URL is malformed, the connection fails or the body is not well-formed
	 * XML; errors are printed, not thrown.
	 */
	public Document fetchXml(String urlstr) {
		Document document = null;
		HttpURLConnection connection = null;

		try {
			URL url = new URL(urlstr);

			connection = (HttpURLConnection) url.openConnection();
			// Reading the reply gives up after 3000 ms without data.
			connection.setReadTimeout(3000);
			connection.connect();
			// Get the webservice reply as input stream
			InputStream bodyStream = connection.getInputStream();

			// Parse the stream
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        try {
	        	// Reject DOCTYPE declarations so no external entities are resolved
	        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch (ParserConfigurationException ignored) {
	        	// Parser does not support this feature
	        }
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        // The parser reads straight from the connection stream, with DOCTYPE declarations
	        // refused where the parser supports that feature.
	        document = builder.parse(bodyStream);
			
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			// Closes the reply stream and the connection, whether or not parsing succeeded.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return document;
	}
	
	public AgreementText loadAgreement(String urlstr){
		Element e = null;
		AgreementText content = new AgreementText();
		Document document = fetchXml(urlstr);
		// Without a document every section stays null.
		if (document == null) {
			return content;
		}
		NodeList nl = document.getElementsByTagName("string");
		int listcount = nl.getLength();
		// Every string element is checked against all the keys, so when a key appears twice the
		// later element wins; two elements named readme_terms_service, for example, leave
		// termsService holding the second one's text.
		for (int i = 0; i < listcount; i++) {
    		e = (Element) nl.item(i);
			// getAttribute returns an empty string, not null, when the name attribute is missing,
			// so such elements just match no key.
			String name = e.getAttribute("name");
    		if (name.equals("readme_member_letter")){
    			// getTextContent joins the text of all descendants, so any markup nested inside a
    			// section is flattened to plain text.
    			content.memberLetter = e.getTextContent();
    		}
    		if (name.equals("readme_personal_information")){
    			content.personalInformation = e.getTextContent();
    		}
    		if (name.equals("readme_personal_information_word")){
    			content.personalInformationWord = e.getTextContent();
    		}
    		if (name.equals("readme_member_consent")){
    			content.memberConsent = e.getTextContent();
    		}
    		if (name.equals("readme_member_consent_word")){
    			content.memberConsentWord = e.getTextContent();
    		}
    		if (name.equals("readme_privacy_policy")){
    			content.privacyPolicy = e.getTextContent();
    		}
    		if (name.equals("readme_privacy_policy_word")){
    			content.privacyPolicyWord = e.getTextContent();
    		}
    		if (name.equals("readme_terms_service")){
    			content.termsService = e.getTextContent();
        	}
    		if (name.equals("readme_terms_service_word")){
    			content.termsServiceWord = e.getTextContent();
    		}
        }
		
		return content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initListener has to run before the button is bound, because setOnClickListener takes the
		// field it creates.
		initListener();
		displayScale = MethodDef.getDisplayScale(this);
		setContentView(R.layout.member_agreement_activity);
		backButton = (Button) findViewById(R.id.btnBack);
		backButton.setOnClickListener(clickListener);
		MethodDef.setDisplayScale(333, 65, backButton, displayScale);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
