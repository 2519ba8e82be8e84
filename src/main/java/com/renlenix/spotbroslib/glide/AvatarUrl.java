package com.renlenix.spotbroslib.glide;

/**
 * Image model of an avatar address; equal addresses are the same image.
 */
public class AvatarUrl
{
	private final String url;

	public AvatarUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof AvatarUrl && url.equals(((AvatarUrl) o).url);
	}

	@Override
	public int hashCode()
	{
		return url.hashCode();
	}

	@Override
	public String toString()
	{
		return url;
	}
}
