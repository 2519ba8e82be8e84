/*
 * Steps a 15-digit client key and a server seed together, digit by digit modulo 10. InitServerSeed
 * must run first; each GetNextSeqNum call then rewrites and returns the caller's own key array.
 */
package com.renlenix.utils;

public class PQMFLite
{
	private int[] m_clientKey;
	private int[] m_serverSeed;

	public PQMFLite(int[] ClientKey)
	{
		if (ClientKey == null || (ClientKey != null && (ClientKey.length != 15)))
			throw new Error("Invalid Client Key");		

		m_clientKey = ClientKey;
		m_serverSeed = new int[15];
	}


	public boolean InitServerSeed(int []ServerSessionKey)
	{
		if (ServerSessionKey == null || (ServerSessionKey != null && (ServerSessionKey.length != 15)))
			return false;

		for (int i = 0; i < 15; i++)
		{
			m_serverSeed[i] = ServerSessionKey[i] - m_clientKey[i];
			// Adding 10 keeps digit differences non-negative: server 3 and client 7 give -4, then
			// 6.
			m_serverSeed[i] = (m_serverSeed[i] +10) % 10;
		}
		return true;
	}


	public int[] GetNextSeqNum()
	{
		Replicate(m_serverSeed, m_serverSeed, m_serverSeed);
		Replicate(m_clientKey, m_clientKey, m_serverSeed);

		return m_clientKey;
	}


	private boolean Replicate(int[] dst, int[] key1, int[] key2)
	{
		for (int i = 0; i < 15; i++)
		{
			dst[i] = (key1[i] + key2[i]) %10 ;
		}
		return true;
	}

}
