package com.norbevia.cmutils.properties;

import java.io.StringReader;
import java.util.Base64;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * Turns stored credential property values into username and password, or into a Basic
 * authentication header value.
 */
public class Credentials 
{
	/** The encoding used to convert Unicode text to bytes when the built-in decryption methods are used. Also used for character encoding of in memory xml Document text */
	private static final String CREDENTIALS_XML_ENCODING = "UTF-8";
	/** The encoding that turns encrypted bytes into the Strings of createEncryptedCredentials, one char per byte */
	private static final String ENCRYPTED_CREDENTIALS_ENCODING = "ISO-8859-1";

	/**
	 * Element of the credentials XML holding the name portion
	 */
	public static final String  ELEM_CREDENTIALS_USERNAME                = "username";
	/**
	 * Element of the credentials XML holding the password portion
	 */
	public static final String  ELEM_CREDENTIALS_PASSWORD                = "password";
	
	/** element holding the Base64 encoded encrypted credentials */
	private static final String ENCRYPTED_VALUE = "encryptedValue";

	/**
	 * Basic authentication character used to separate username and password
	 */
	private static final String BASIC_AUTHENTICATION_SEPARATOR = ":";
	
	private IDataEncryptionHelper		es		= null;
	
	
	public Credentials (IDataEncryptionHelper es)
	{
		this.es = es;
	}
	
	/**
	 * Parses XML text without resolving DOCTYPE declarations or external entities.
	 */
	private static Element parseRootElement (String xmlText)
	throws Exception
	{
		SAXReader reader = new SAXReader();
		// DOCTYPE and external entities are turned off, so input XML cannot pull in outside
		// content.
		reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return reader.read(new StringReader(xmlText)).getRootElement();
	}
	
	/**
	 * Decrypts a credential property value. The value is an XML text whose encryptedValue element contains
	 * the Base64 encoded encrypted credentials. The decrypted credentials are an XML text like this:
	 * 
	 * &lt;credential>
	 * 	  &lt;username>someUsernameHere&lt;/username>
	 * 	  &lt;password>somePasswordHere&lt;/password>
	 * &lt;/credential>
	 * 
	 * @param sEncodedEncryptedCredentials
	 * 			XML text containing the Base64 encoded encrypted credentials
	 * @return	bytes of the decrypted credentials XML text
	 * @throws Exception
	 */
	public  byte[]	decryptCredentialsFromPropertyValue (
			String			sEncodedEncryptedCredentials)
	throws Exception
	{
		Element root = parseRootElement(sEncodedEncryptedCredentials); // might throw but that's ok. handle at the caller dispatcher level
		
		// decrypt the value from the collected Base64 encoded String 
		// A missing encryptedValue element yields null here and a NullPointerException on the next
		// line.
		Element encryptedValueElem = root.element(ENCRYPTED_VALUE);
		String sEncodedEncryptedData = encryptedValueElem.getText();

		// decode the encoded data to encrypted bytes
		byte[] encodedData = sEncodedEncryptedData.getBytes(CREDENTIALS_XML_ENCODING);
		// The decoder throws IllegalArgumentException on text that is not valid Base64.
		byte[] encryptedData = Base64.getDecoder().decode(encodedData);
		
		return es.decryptData(encryptedData); // the decrypted credentials XML text
	}
	
	protected String[] getUsernameAndPasswordFromPropertyValue (
			byte[] decryptedCredentials)
			throws Exception
	{
		String[] usernameAndPassword = new String[2];

		// Must use the same encoding the credentials were written in, or non-ASCII names decode
		// wrongly.
		String credentialsString = new String(decryptedCredentials,CREDENTIALS_XML_ENCODING);
		
		Element root = parseRootElement(credentialsString);
		// Retrieve username and password
		usernameAndPassword[0] = root.elementText(ELEM_CREDENTIALS_USERNAME);
		// Missing elements leave null entries, which Basic authentication would then render as
		// "null".
		usernameAndPassword[1] = root.elementText(ELEM_CREDENTIALS_PASSWORD);

		return usernameAndPassword;
	}



	
	/**
	 * Creates String used for BASIC Authentication from a property value
	 *
	 * Basic authentication uses a base-64 encoded string: This is done by concatenating the username and the password, separated by a colon.
	 *  Example: Aladdin:open sesame - This string is then base-64 encoded.
	 * 
	 * @param sEncodedEncryptedCredentials
	 * @return
	 * @throws Exception
	 */
	public String createBasicAuthenticationCredentials(
			String			sEncodedEncryptedCredentials)
	throws Exception
	{
		// Index 0 holds the username and index 1 the password, as
		// getUsernameAndPasswordFromPropertyValue fills them.
		String[] usernameAndPassword = createCredentialsPropertiesFromPropertyValue(sEncodedEncryptedCredentials);
		String userName = usernameAndPassword[0];
		String password = usernameAndPassword[1];
		// A colon inside the username would make the split on the receiving side ambiguous.
		String userCredentials = userName + BASIC_AUTHENTICATION_SEPARATOR + password;
		// Encode the data in base64
		return new String( Base64.getEncoder().encode(userCredentials.getBytes()), CREDENTIALS_XML_ENCODING);
	}
	
	
	/**
	 * Creates a String array holding the username at index 0 and the password at index 1.
	 * The property value is decrypted and the resulting credentials XML is read:
	 * 
	 * &lt;credential>
	 * 	  &lt;username>someUsernameHere&lt;/username>
	 * 	  &lt;password>somePasswordHere&lt;/password>
	 * &lt;/credential>
	 * 
	 * @param sEncodedEncryptedCredentials
	 * 			XML text containing the Base64 encoded encrypted credentials
	 * @return 
	 * 			String array containing the username at index 0 and the password at index 1
	 * @throws Exception
	 */
	public  String[] createCredentialsPropertiesFromPropertyValue (
			String			sEncodedEncryptedCredentials)
	throws Exception
	{
		byte[] decryptedCredentials = decryptCredentialsFromPropertyValue(sEncodedEncryptedCredentials);
		return getUsernameAndPasswordFromPropertyValue(decryptedCredentials);
	}
	
	
	
	/**
	 * Punch in 2 clear text strings the username/alias and whatever kind of password and you get Base64 encoded version
	 * 	
	 * @param userName
	 * 			literal string containing the alias to add to the clear-text credentials
	 * @param password
	 * 			literal string containing the password to add to the clear-text credentials
	 * @return
	 * 			text String that is the Base64 representation of username and password separated by a colon.
	 * 			No encryption is done at all.
	 * @throws Exception
	 */
	public String createEncodedCredentials (String userName, String password)
	throws Exception
	{
		String userCredentials = userName + BASIC_AUTHENTICATION_SEPARATOR + password;
		// Example: "Aladdin" and "open sesame" give "QWxhZGRpbjpvcGVuIHNlc2FtZQ==".
		return new String( Base64.getEncoder().encode(userCredentials.getBytes()), CREDENTIALS_XML_ENCODING);
	}
	
	/**
	 * Encrypts the given clear username and password individually.
	 * @param decryptedUserName
	 * 		clear literal text String containing the username/alias to use 
	 * @param decryptedPassword
	 * 		clear literal text String containing the plaintext password to add
	 * @return
	 * 		String array with the encrypted username as first element
	 * 		and the encrypted password as second element.
	 * 
	 * @throws Exception
	 */
	public String[] createEncryptedCredentials (String decryptedUserName, String decryptedPassword)
	throws Exception
	{
		String[] credentials = new String[2];

		// ISO-8859-1 maps each encrypted byte to one char, so no byte is lost in the String.
		credentials[0] = new String ( es.encryptData (decryptedUserName.getBytes()), ENCRYPTED_CREDENTIALS_ENCODING );
		credentials[1] = new String ( es.encryptData (decryptedPassword.getBytes()), ENCRYPTED_CREDENTIALS_ENCODING );

		return credentials;
	}
}
