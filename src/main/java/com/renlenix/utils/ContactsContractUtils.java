package com.renlenix.utils;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class ContactsContractUtils {

	private static void LogDebug(String inMessage) {
	}

	// Returns the number prefixed with the country code, or "" if it is already in international format
	public static String GetInternationalFormat(String inPhoneNumber, String myCountryPhoneCode) {
		String retStr = "";
		// A null number throws here. Only spaces are removed; other separators stay in the result.
		String number = inPhoneNumber;
		number = number.trim().replace(" ", "");
		
		boolean bInternational = false;
		//check if is already international format
		if (number.startsWith("+")) {
			bInternational = true;
			number = number.substring(1);			
		}
		
		// Runs after the "+" is stripped, so "+0044..." also counts as international. Only
		// bInternational decides the result.
		if (number.startsWith("00")) {
			bInternational = true;
			number = "+" + number.substring(2);
		} else if (number.startsWith("011")) {
			bInternational = true;
			number = "+" + number.substring(3);
		}
		
		// For example, "612 345" with code "34" gives "34-612345".
		if (!bInternational) {
			// append the country code
			retStr = myCountryPhoneCode + "-" + number;
		}
		
		return retStr;
	}

	@SuppressLint("NewApi")
	public static String ReadPhoneNumbers(Context context,  String myCountryPhoneCode) {

		LogDebug("[ReadPhoneNumbers] reading phone numbers from phone agenda...");
		
		ContentResolver cr = context.getContentResolver();

		boolean bFirstNumber = true;
		// Each number opens a quote before it, and the last quote is closed once after the loop.
		String phoneNumbers = "[";
		
		Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		while (cur.moveToNext()) {
			String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
			String name = cur.getString(cur.getColumnIndex( ContactsContract.Contacts.DISPLAY_NAME));
			
			if (cur.getString(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).equalsIgnoreCase("1")) {
				try {
					// Pauses 10 ms for every contact that has a number, so 500 such contacts add
					// at least 5 seconds.
					Thread.sleep(10);
				} catch (Exception e) {}

				Cursor pCur = context.getContentResolver().query(
		               Phone.CONTENT_URI, null,
		               Phone.CONTACT_ID + " = " + id, null, null);
				
				while (pCur.moveToNext()) {
					String phoneNo = pCur.getString(pCur.getColumnIndex(Phone.NUMBER));
					
					String phoneNoInternational = GetInternationalFormat(phoneNo, myCountryPhoneCode);
					LogDebug("[ReadPhoneNumbers] processing phone: " + phoneNo + " (" + name + "), International format: " + (phoneNoInternational.equals("") ? "invalid" : phoneNoInternational));
					if (!phoneNoInternational.equals("")) {
						// contains is a substring test on the whole accumulated text, so a number
						// that appears inside one already added is skipped too.
						if (!phoneNumbers.contains(phoneNoInternational) ) {
							if (bFirstNumber) {
								phoneNumbers += "\"" + phoneNoInternational;
								bFirstNumber = false;
							} else {
								phoneNumbers += "\",\"" + phoneNoInternational;
							}
						}
					}
				}    
				pCur.close();
			}
		}
		if (!bFirstNumber) {
			phoneNumbers += "\"";
		}
		LogDebug("[ReadPhoneNumbers] Phone numbers string so far: " + phoneNumbers);
		
		// Passing the agenda string lets the SIM reader drop numbers already collected.
		String SimphoneNumbers = ReadPhoneNumbersFromSIM(context,myCountryPhoneCode, phoneNumbers);
		if (SimphoneNumbers.length() != 0) {
			if (bFirstNumber) {
				phoneNumbers += SimphoneNumbers;
			} else {
				phoneNumbers += "," + SimphoneNumbers;
			}			
		}

		phoneNumbers += "]";
		
		// The contacts cursor stays open until the SIM numbers have also been read.
		cur.close();		
		LogDebug("[ReadPhoneNumbers] Phone numbers string returned: " + phoneNumbers + ", len: " + phoneNumbers.length());
		return phoneNumbers;		
	}
	
	@SuppressLint("NewApi")
	public static String ReadPhoneNumbers2(Context context,  String myCountryPhoneCode) {

		LogDebug("[ReadPhoneNumbers2] reading phone numbers from phone agenda...");
		
		String phoneNumbers = "[";
		
		// Any failure leaves only the opening bracket, so the result is then "[]".
		try {
			String agendaPhonesStr = getAgendaPhonesString(context, myCountryPhoneCode);
			phoneNumbers += agendaPhonesStr;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		phoneNumbers += "]";
		
		LogDebug("[ReadPhoneNumbers2] Phone numbers string returned: " + phoneNumbers + ", len: " + phoneNumbers.length());
		return phoneNumbers;		
	}

	/**
	 * Returns quoted numbers separated by commas without brackets, or "" when none are found.
	 */
	private static String ReadPhoneNumbersFromSIM(Context context, String myCountryPhoneCode, String agendaNumbers) {
		String SimphoneNumbers = "";
		
		LogDebug("[ReadPhoneNumbers] reading phone numbers from SIM card...");
		try{
									
			// Reads the SIM contacts from the "icc/adn" provider; any failure, including a null
			// name or number, makes the whole SIM list "".
			Uri simUri = Uri.parse("content://icc/adn");
			Cursor cursorSim = context.getContentResolver().query(simUri, null, null, null, null);
			
			String SimPhonename ;
			String SimphoneNo;
			boolean bFirstNumber = true;
						
			while (cursorSim.moveToNext()) {
				SimPhonename = cursorSim.getString(cursorSim.getColumnIndex("name"));
				SimphoneNo = cursorSim.getString(cursorSim.getColumnIndex("number"));
				SimphoneNo.replaceAll("\\D", "");
				SimphoneNo.replaceAll("&", "");
				SimPhonename = SimPhonename.replace("|", "");
			
				String SimphoneNoInternational = GetInternationalFormat(SimphoneNo, myCountryPhoneCode);
				
				LogDebug("[ReadPhoneNumbersFromSIM] processing phone: " + SimphoneNo + " (" + SimPhonename + "), International format: " + (SimphoneNoInternational.equals("") ? "invalid" : SimphoneNoInternational));				
	
				if (!SimphoneNoInternational.equals("")) {
					// Numbers already read from the agenda string are skipped as well, so the
					// caller can append this list without duplicates.
					if (!SimphoneNumbers.contains(SimphoneNoInternational) && !agendaNumbers.contains(SimphoneNoInternational)) {					
						if (bFirstNumber) {						
							SimphoneNumbers += "\"" + SimphoneNoInternational;
							bFirstNumber = false;
						} else {						
							SimphoneNumbers += "\",\"" + SimphoneNoInternational;
						}
					}
				}									
			}
			if (!SimphoneNumbers.equals("")) {
				SimphoneNumbers += "\"";
			}
			cursorSim.close();
			
		} catch (Exception e) {
			LogDebug("[ReadPhoneNumbersFromSIM] exception");
			SimphoneNumbers = "";
		}
		LogDebug("[ReadPhoneNumbersFromSIM] SIM Phone numbers string returned: " + SimphoneNumbers);
		return SimphoneNumbers;		
	} 
	
	
	/**
	 * Unlike the string version, an exception keeps the numbers gathered before it.
	 */
	private static HashSet<String> ReadPhoneNumbersFromSIM2(Context context, String myCountryPhoneCode) {
		HashSet<String> phonesSet = new HashSet<String>();

		LogDebug("[ReadPhoneNumbersFromSIM2] reading phone numbers from SIM card...");
		
		try{
									
			Uri simUri = Uri.parse("content://icc/adn");
			Cursor cursorSim = context.getContentResolver().query(simUri, null, null, null, null);
			
			String SimPhonename ;
			String SimphoneNo;
			
			while (cursorSim.moveToNext()) {
				SimPhonename = cursorSim.getString(cursorSim.getColumnIndex("name"));
				SimphoneNo = cursorSim.getString(cursorSim.getColumnIndex("number"));
				SimphoneNo.replaceAll("\\D", "");
				SimphoneNo.replaceAll("&", "");
				SimPhonename = SimPhonename.replace("|", "");

				String SimphoneNoInternational = GetInternationalFormat(SimphoneNo, myCountryPhoneCode);
				
				LogDebug("[ReadPhoneNumbersFromSIM2] processing phone: " + SimphoneNo + " (" + SimPhonename + "), International format: " + (SimphoneNoInternational.equals("") ? "invalid" : SimphoneNoInternational));	
				
				if (!SimphoneNoInternational.equals("")) {
					if (!phonesSet.contains(SimphoneNoInternational)) {					
						phonesSet.add(SimphoneNoInternational);
					}
				}									
			}
			
			cursorSim.close();
			
		} catch (Exception e) {
			LogDebug("[ReadPhoneNumbersFromSIM2] exception");			
		}

		return phonesSet;		
	} 

	
	public static HashMap<String, Vector<String>> GetAgendaEmails(Context context) {
		return GetAgendaEmails(context, null, false);
	}
	
	/**
	 * A null or empty domain list means no filtering. Contacts sharing a display name share one
	 * list.
	 */
	public static HashMap<String, Vector<String>> GetAgendaEmails(Context context, ArrayList<String> emailDomains, boolean bExactMatch) {
		HashMap<String, Vector<String>> nameToEmailsMap = new HashMap<String, Vector<String>>();
		
		final String[] PROJECTION = new String[] { 
				ContactsContract.Contacts.DISPLAY_NAME,
				Email.DATA };
		
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Email.CONTENT_URI, PROJECTION, null, null, null);
        
        // A null cursor yields an empty map.
        if (cursor != null) {
            try {
            	final int displayNameIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            	final int emailIndex = cursor.getColumnIndex(Email.DATA);
                while (cursor.moveToNext()) {
                	final String displayName = cursor.getString(displayNameIndex);
                	final String address = cursor.getString(emailIndex);

                	LogDebug("[GetAgendaEmails] email " + address + " for " + displayName);
                	
					if (emailDomains != null && emailDomains.size() > 0 && !isSameDomain(address, emailDomains, bExactMatch)) {
						continue;
					}
					
                	if (!nameToEmailsMap.containsKey(displayName)) {
                		// Vector is Serializable, so the anonymous subclass declares its own
                		// serialVersionUID.
                		nameToEmailsMap.put(displayName, new Vector<String>() {
							private static final long serialVersionUID = 1L;
							{ add(address);}});
                	} else {
                		nameToEmailsMap.get(displayName).add(address);
                	}                	
                }
            } finally {
            	cursor.close();
            }
        }
        
		return nameToEmailsMap;
	}
	
	/**
	 * Agenda numbers are used raw; SIM numbers are already formatted. Returns quoted numbers
	 * without brackets, or "".
	 */
	private static String getAgendaPhonesString(Context context,  String myCountryPhoneCode) {
		String phoneNumbers = "";
		
		HashMap<String, Vector<String>> contactsPhones = ContactsContractUtils.GetAgendaPhones(context);
		HashSet<String> phonesSet = new HashSet<String>();
		
		Set<Map.Entry<String,Vector<String>>> set = contactsPhones.entrySet();
        Iterator<Map.Entry<String,Vector<String>>> it = set.iterator();
        while (it.hasNext()) {
              Map.Entry<String,Vector<String>> pairs = it.next();
              Vector<String> phones = pairs.getValue();
              for (String phone : phones) {
            	  if (!phonesSet.contains(phone)) {
            		    phonesSet.add(phone);             	            		   
            	  }
              }
        }        
        
        HashSet<String> SIMPhonesSet = ReadPhoneNumbersFromSIM2(context, myCountryPhoneCode);
        Iterator<String> it2=SIMPhonesSet.iterator();
        
        while (it2.hasNext()) {
        	String simPhone = it2.next();
        	if (!phonesSet.contains(simPhone)) {
        		phonesSet.add(simPhone);
        	}
        }
        
        // HashSet order is unspecified, so the order of numbers in the result can change between
        // calls.
        it2=phonesSet.iterator();
        boolean bFirstNumber = true;
        while (it2.hasNext()) {
        	String phoneNo = it2.next();
        	
			// Numbers already in international form come back as "" and are left out of the
			// string.
			String phoneNoInternational = GetInternationalFormat(phoneNo, myCountryPhoneCode);
			LogDebug("[getAgendaPhonesString] processing phone: " + phoneNo + " International format: " + (phoneNoInternational.equals("") ? "invalid" : phoneNoInternational));									
			if (!phoneNoInternational.equals("")) {								
				if (bFirstNumber) {
					phoneNumbers += "\"" + phoneNoInternational;
					bFirstNumber = false;
				} else {
					phoneNumbers += "\",\"" + phoneNoInternational;
				}				
			}
        }
        if (!phoneNumbers.equals("")) {
        	phoneNumbers += "\"";
        }
        
		return phoneNumbers;
	}
	
	
	/**
	 * Numbers are stored as the provider returns them, without formatting or deduplication per
	 * name.
	 */
	public static HashMap<String, Vector<String>> GetAgendaPhones(Context context) {
		HashMap<String, Vector<String>> nameToPhonesMap = new HashMap<String, Vector<String>>();
		
		final String[] PROJECTION = new String[] { 
				Phone.DISPLAY_NAME,
				Phone.NUMBER };
		
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(Phone.CONTENT_URI, PROJECTION, null, null, null);
        
        if (cursor != null) {
            try {
            	final int displayNameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
            	final int phoneIndex = cursor.getColumnIndex(Phone.NUMBER);
                while (cursor.moveToNext()) {
                	final String displayName = cursor.getString(displayNameIndex);
                	final String phone = cursor.getString(phoneIndex);
                	
					LogDebug("[GetAgendaPhones] phone " + phone + " for " + displayName);
					
                	if (!nameToPhonesMap.containsKey(displayName)) {
                		nameToPhonesMap.put(displayName, new Vector<String>() {
							private static final long serialVersionUID = 1L;
							{ add(phone);}});
                	} else {
                		nameToPhonesMap.get(displayName).add(phone);
                	}                	
                }
            } finally {
            	cursor.close();
            }
        }
        
		return nameToPhonesMap;
	}

	@SuppressLint("NewApi")
	public static String GetAgendaEmailbook(Context context, String emailDomain, boolean bExactMatch) {
		String emailbook = "[";
		
		ArrayList<String> domains = null;
		if (emailDomain != null && emailDomain.length() != 0) {
			domains = new ArrayList<String>() {{add(emailDomain);}};
		}
        
        HashMap<String, Vector<String>> emailsMap = GetAgendaEmails(context, domains, bExactMatch);
        
        Set<Map.Entry<String,Vector<String>>> set = emailsMap.entrySet();
        Iterator<Map.Entry<String,Vector<String>>> it = set.iterator();
        boolean first = true;
        while (it.hasNext()) {
              Map.Entry<String,Vector<String>> pairs = it.next();
              Object obj = pairs.getValue();
              
              if (obj instanceof Vector<?>) {
            	  @SuppressWarnings("unchecked")
				Vector<String> contactEmails = (Vector<String>) obj;
            	  for (String email : contactEmails) {
            		  if (first) {
            			  first = false;
            		  } else {
            			  emailbook += ",";
            		  }
            		  emailbook += "\"" + email + "\"";            		  
            	  }
              }              
        }
        emailbook += "]";
        
        return emailbook;
	}

	public static boolean isSameDomain(String email1, ArrayList<String> emailList, boolean bExactMatch) {
		boolean bSameDomain = false;
		
		// A null or empty filter list gives false; GetAgendaEmails guards this case so that it
		// means no filter.
		if (emailList != null && emailList.size() != 0) {
			for (String filterEmail : emailList) {
				if (isSameDomain(email1, filterEmail, bExactMatch)) {
					bSameDomain = true;
					break;
				}
			}
		}
		return bSameDomain;
	}

	public static boolean isSameDomain(String email1, String email2, boolean bExactMatch) {
		LogDebug("[isSameDomain] " + email1 + ", " + email2);
				
		boolean bSameDomain = false;
		
		if (email1 != null && email2 != null) {
			String[] email1parts = email1.split("@");
			
			if (email1parts.length > 0) {
				// Text after the last "@"; a value with no "@" is taken whole, so email2 can be a
				// bare domain. A value made only of "@" splits to an empty array.
				String email1Domain = email1parts[email1parts.length - 1];
				
				String[] email2parts = email2.split("@");
				
				if (email2parts.length > 0) {
					String email2Domain = email2parts[email2parts.length - 1];
					
					LogDebug("[isSameDomain] email1Domain: " + email1Domain + ", email2Domain: " + email2Domain);
					
					// Domains are compared case-insensitively in both modes.
					if (bExactMatch) {
						bSameDomain = email1Domain.equalsIgnoreCase(email2Domain);
					} else {
						// compare only the second-level domain name
						String[] email1DomainParts = email1Domain.split("\\.");
						String[] email2DomainParts = email2Domain.split("\\.");
						
						// A domain without a dot has no second-level part, so the result stays
						// false.
						if (email1DomainParts.length > 1) {

							String email1DomainPart = email1DomainParts[email1DomainParts.length - 2];
							if (email2DomainParts.length > 1) {

								String email2DomainPart = email2DomainParts[email2DomainParts.length - 2];
								LogDebug("[isSameDomain] " + email1DomainPart + ", " + email2DomainPart);
								
								bSameDomain = email1DomainPart.equalsIgnoreCase(email2DomainPart);
							} else {
								
								LogDebug("[isSameDomain] email2DomainParts " + email2DomainParts);								
							}
						} else {
							
							LogDebug("[isSameDomain] email1DomainParts " + email1DomainParts);
							
							for (String s : email1DomainParts) {
                        	  LogDebug("[isSameDomain] email1DomainParts[]: " + s);
                          }
						}						
					}
	                	                	
				} else {
					
					LogDebug("[isSameDomain] email2parts " + email2parts);
					
				}
			} else {
				
				LogDebug("[isSameDomain] email1parts " + email1parts);
				
			}
		}	
		
		return bSameDomain;
	}
}
