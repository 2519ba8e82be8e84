package com.renlenix.spotbroslib;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.util.Log;
import com.renlenix.base.RenlenixFragmentActivity;
import com.renlenix.common.NotificationsDefinitions;
import com.renlenix.database.RenleNixDataBaseApi;
import com.renlenix.dialogs.AlertDialog;
import com.renlenix.fragments.dialog.FileTooHeavyDialogFragment;
import com.renlenix.fragments.dialog.PrepareFileForSharingDialogFragment;
import com.renlenix.layout.EmojiLayout;
import com.renlenix.utils.ProfilePicObserver;
import com.renlenix.views.sbmailviewer.SBMailViewerCellSubject;
import java.util.List;

public class SBMailViewerActivity extends RenlenixFragmentActivity implements ProfilePicObserver, SBMailViewerCellSubject.ISubjectCellListener, EmojiLayout.EmojiClickListener,
	LoaderManager.LoaderCallbacks<Cursor>, FileTooHeavyDialogFragment.HeavyAttachmentDialogListener, PrepareFileForSharingDialogFragment.PrepareFileForSharingDialogListener
{

	private AsyncTasksFragment		m_asyncTaskFragment;
	private Handler					m_handler;
	private SBMailAdapter			m_adapter;


	@Override
	public void profilePicUpdated(final String sbcode)
	{
		// userSBCodes stays null until the mail's participants are loaded, so updates arriving
		// before that are dropped rather than refreshing an empty list.
		if ((m_asyncTaskFragment.userSBCodes != null) && (m_asyncTaskFragment.userSBCodes.contains(sbcode)))
		{
			// The refresh is posted to m_handler so the adapter is only touched on the handler's
			// thread, whichever thread delivers the update.
			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					m_adapter.notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, final int eventType)
	{
		super.ProcessNotification(notificationType, eventType);
		// Nothing is posted once the activity is closing; work already queued still runs.
		if (isFinishing() == true)
		{
			return;
		}

		// A final copy lets the anonymous Runnable capture the parameter.
		final NotificationsDefinitions.NotificationType nt = notificationType;
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				switch (nt)
				{
				case Online:
					Log.d("SBMailViewerActivity", "ProcessNotification - notificationType: " + nt.ordinal() + ", eventType: " + eventType);
					// Coming back online clears the spinner text and reloads the mail.
					setSpinnerText((String) null);
					m_asyncTaskFragment.loadSBMail(getMessageId());
					break;
				case PermissionDeniedByCompanySettings:
					new AlertDialog.Builder(SBMailViewerActivity.this).setMessage(R.string.permission_denied_by_company_message)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								finish();		
							}
						}).setCancelable(false).show();
					break;
				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void ProcessNotification(NotificationsDefinitions.NotificationType notificationType, final int eventType, final List<String> params)
	{
		final NotificationsDefinitions.NotificationType nt = notificationType;
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Missing params leave these as empty strings, so the equals checks below never
				// see null.
				String fromSBCode = "";
				String messageId = "";
				
				if ((params != null) && (params.size() > 0))
				{
					fromSBCode = params.get(0);
				}
				if ((params != null) && (params.size() > 1))
				{
					messageId = params.get(1);
				}
				
				// Reload only for comments on this mail written by someone else
				switch (nt)
				{
				case NewCommentInSbMail:
					if ((messageId.equals(getMessageId())) && (!fromSBCode.equals(RenleNixDataBaseApi.OwnSBCode)))
					{
						m_asyncTaskFragment.loadSBMail(getMessageId());
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void profilePictureClicked()
	{
		// The creator is either a user or an application, and each has its own profile screen.
		if (m_asyncTaskFragment.bIsCreatorAUser == true)
		{
			getActivityBase().startUserProfileActivity(this, m_asyncTaskFragment.creatorSBCode, false);
		}
		else
		{
			getActivityBase().startApplicationProfileActivity(this, m_asyncTaskFragment.creatorSBCode, false);

		}
	}

	@Override
	public void like()
	{
		m_asyncTaskFragment.like();
	}

	@Override
	public void dislike()
	{
		m_asyncTaskFragment.dislike();
	}

	@Override
	public void forward()
	{
		performForward();
	}
}
