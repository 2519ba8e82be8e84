/*
 * Hosts one settings page at a time in its R.id.content container. The page fragment is created
 * from its class by reflection and replaces the existing child under the tag "page". The last
 * class set is remembered and returned by getContentPage.
 */
package com.renlenix.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.renlenix.base.RenlenixFragment;
import com.renlenix.spotbroslib.R;

public class SettingsFragment extends RenlenixFragment
{
	private Class<? extends SherlockFragment> m_contentPage;
	
	
	@Override
	protected View onCreateViewInternal( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View result = inflater.inflate( R.layout.settings_fragment, container, false );
		
		return (result);
	}
	
	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
	}
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
	}
	
	public void setContentPage( Class<? extends SherlockFragment> page, boolean transition )
	{
		try
		{
			// Requires a public no-argument constructor; any failure while creating or committing
			// is wrapped in a RuntimeException, and m_contentPage is then left unchanged.
			SherlockFragment fragment = page.newInstance( );
			FragmentTransaction transaction = getChildFragmentManager( ).beginTransaction( ).replace( R.id.content, fragment, "page" );
			if ( transition )
				transaction.setTransition( FragmentTransaction.TRANSIT_FRAGMENT_FADE );
			transaction.commit( );
			
			m_contentPage = page;
		}
		catch ( Exception e )
		{
			throw (new RuntimeException( "Could not create settings page", e ));
		}
	}
	
	public void setContentPage( Class<? extends SherlockFragment> page )
	{
		// Swaps the page without an animation.
		setContentPage( page, false );
	}
	
	public Class<? extends SherlockFragment> getContentPage( )
	{
		return ( m_contentPage );
	}

	@Override
	public void onHiddenChanged( boolean hidden )
	{
		super.onHiddenChanged( hidden );
	}
	
}
