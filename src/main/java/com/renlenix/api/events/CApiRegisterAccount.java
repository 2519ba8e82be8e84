/*
 * Builds the account-registration request, which needs no prior authentication, and carries its
 * eleven user fields along two paths. Serialize(CApiBufferInterface) opens the buffer on the
 * registration endpoint, writes the PHP header and then each field under a server key, and returns
 * what Flush gives back. Serialize(Parcel, int) and the Parcel constructor copy the same fields in
 * a fixed order, so the event can cross an Android Parcel and be rebuilt.
 */
package com.renlenix.api.events;

import android.os.Parcel;

import com.renlenix.api.core.CApiBufferInterface;
import com.renlenix.api.core.CApiEvent;
import com.renlenix.utils.RenleNixException;

public class CApiRegisterAccount extends CApiEvent 
{
	private String  m_userName;
	private String  m_userLastName;
	private String  m_userEmail;
	private String  m_userGender;
	/**
	 * Explicitly 0 until a constructor or SetUserCountryCode sets it. The no-argument constructor
	 * leaves it at 0, while the string fields stay null.
	 */
	private int  	m_userCountryCode = 0;
	private String  m_userPhone;
	private String  m_userPassword1;
	private String  m_userPassword2;
	private String  m_userDOB;
	private String  m_userAbout;
	private String  m_registrationCode;
	
	public CApiRegisterAccount()
	{
		// Each constructor calls SetNoNeedToAuth, so every instance is marked as not needing
		// authentication, however it was built.
		super( CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT, true );
		SetNoNeedToAuth();
	}
	
	public CApiRegisterAccount( String UserName, String UserLastName,String UserEmail, 
								String UserGender, int UserCountryCode, String UserPhone, 
								String UserPassword1, String UserPassword2, String UserDOB , 
								String UserAbout, String RegistrationCode) 
	{
		super( CApiEventTypes.API_EVENT_TYPE_REGISTER_ACCOUNT, true );
		SetNoNeedToAuth();
		m_userName = UserName;
		m_userLastName = UserLastName;
		m_userEmail = UserEmail;
		m_userGender = UserGender;
		m_userCountryCode = UserCountryCode;
		m_userPhone = UserPhone;
		m_userPassword1 = UserPassword1;
		m_userPassword2 = UserPassword2;
		m_userDOB = UserDOB;
		m_userAbout = UserAbout;
		m_registrationCode = RegistrationCode;
	}
	
	public CApiRegisterAccount( Parcel buffer )
	{
		super( buffer );
		SetNoNeedToAuth();
		// Reads run in exactly the order Serialize(Parcel, int) writes them after its header: ten
		// strings and one int, with the int fifth. Moving or adding a field on one side only would
		// shift every later read.
		m_userName = buffer.readString() ;
		m_userLastName = buffer.readString() ;
		m_userEmail = buffer.readString() ;
		m_userGender = buffer.readString() ;
		m_userCountryCode = buffer.readInt();
		m_userPhone = buffer.readString() ;
		m_userPassword1 = buffer.readString() ;
		m_userPassword2 = buffer.readString() ;
		m_userDOB = buffer.readString() ;
		m_userAbout = buffer.readString() ;
		m_registrationCode = buffer.readString() ;
	}
	
	@Override
	public String GetStrEventType()
	{
		return "API_EVENT_TYPE_REGISTER_ACCOUNT";
	}
	
	@Override
	public String GetWebServiceUrl()
	{
		return "/commands/registerAccount.php";
	}
	
	@Override
	public int Serialize( CApiBufferInterface buffer ) throws RenleNixException
	{
		// The path passed to Init is the same literal that GetWebServiceUrl returns, so the two
		// must change together.
		buffer.Init("/commands/registerAccount.php");
		// The header goes in after Init and before any field, so it comes ahead of the user data
		// in the request.
		SerializePhpHeader(buffer);
		buffer.Write("userName", m_userName);
		buffer.Write("userLastName", m_userLastName);
		buffer.Write("userEmail", m_userEmail);
		buffer.Write("userGender", m_userGender);
		buffer.Write("userCountryCode", m_userCountryCode);
		buffer.Write("userPhone", m_userPhone);
		buffer.Write("userPassword1", m_userPassword1);
		buffer.Write("userPassword2", m_userPassword2);
		buffer.Write("userDOB", m_userDOB);
		buffer.Write("userAbout", m_userAbout);
		// The registration code goes out under the key userRegCode, not a key matching the field
		// name.
		buffer.Write("userRegCode", m_registrationCode);

		return buffer.Flush();
	} 

	@Override
	public void Serialize( Parcel buffer, int flags )
	{
		SerializeHeader( buffer, flags );
		buffer.writeString(m_userName);
		buffer.writeString(m_userLastName);
		buffer.writeString(m_userEmail);
		buffer.writeString(m_userGender);
		// The country code is written as an int between the gender and phone strings, matching the
		// readInt position in the Parcel constructor.
		buffer.writeInt(m_userCountryCode);
		buffer.writeString(m_userPhone);
		buffer.writeString(m_userPassword1);
		buffer.writeString(m_userPassword2);
		buffer.writeString(m_userDOB);
		buffer.writeString(m_userAbout);
		buffer.writeString(m_registrationCode);
	}
	
	
	public String GetUserName()
	{
		return m_userName;
	}

	public void SetUserName(String userName)
	{
		m_userName = userName;
	}

	public String GetUserLastName()
	{
		return m_userLastName;
	}

	public void SetUserLastName(String userLastName)
	{
		m_userLastName = userLastName;
	}

	public String GetUserEmail()
	{
		return m_userEmail;
	}

	public void SetUserEmail(String userEmail)
	{
		m_userEmail = userEmail;
	}

	public String GetUserGender()
	{
		return m_userGender;
	}

	public void SetUserGender(String userGender)
	{
		m_userGender = userGender;
	}

	public int GetUserCountryCode()
	{
		return m_userCountryCode;
	}

	public void SetUserCountryCode(int userCountryCode)
	{
		m_userCountryCode = userCountryCode;
	}

	public String GetUserPhone()
	{
		return m_userPhone;
	}

	public void SetUserPhone(String userPhone)
	{
		m_userPhone = userPhone;
	}

	public String GetUserPassword1()
	{
		return m_userPassword1;
	}

	public void SetUserPassword1(String userPassword1)
	{
		m_userPassword1 = userPassword1;
	}

	public String GetUserPassword2()
	{
		return m_userPassword2;
	}

	public void SetUserPassword2(String userPassword2)
	{
		m_userPassword2 = userPassword2;
	}

	public String GetUserDOB()
	{
		return m_userDOB;
	}

	public void SetUserDOB(String userDOB)
	{
		m_userDOB = userDOB;
	}

	public String GetUserAbout()
	{
		return m_userAbout;
	}

	public void SetUserAbout(String userAbout)
	{
		m_userAbout = userAbout;
	}
	
	public String GetRegistrationCode()
	{
		return m_registrationCode;
	}

	public void SetRegistrationCode(String registrationCode)
	{
		m_registrationCode = registrationCode;
	}
	
}
