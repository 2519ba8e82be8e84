/*
 * A bar of actions for one chat message (like, rate, copy text, forward, delete) that reports each
 * choice to an IOptionsBarListener. The layout is inflated detached, its children are wired up,
 * and only then is it added to this FrameLayout. The like and rate buttons each toggle the bar
 * into a sub-mode, tracked by two boolean flags. In that mode the like pair or the rating bar
 * fades in while other buttons fade out. Each switch first disables every control through
 * enableButtons(false), and the fade-in animation's end callback turns them back on, so taps
 * during a transition are ignored.
 */
package com.renlenix.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;

import com.renlenix.spotbroslib.R;

public class ChatMessageOptionsBar extends FrameLayout
{
	private View							m_optionsBar;

	private View							m_deleteButton;
	private View							m_rateButton;
	private View							m_likeButton;
	private View							m_likePlusButton, m_likeMinusButton;
	private RatingBar						m_ratingBar;
	private View							m_copyTextButton;
	private View							m_forwardButton;

	private IOptionsBarListener				m_optionsListener;

	/**
	 * One instance is started on several views at once. Its end callback is what re-enables the
	 * controls, and every show and hide method starts it at least once.
	 */
	private Animation						m_fadeInAnimation;
	private Animation						m_fadeOutAnimation;

	/**
	 * Set by the show and hide methods; the like and rate buttons read them to decide which way to
	 * toggle.
	 */
	private boolean							m_bShowingLikeButtons;
	private boolean							m_bShowingRatingBar;

	public ChatMessageOptionsBar(Context context)
	{
		this(context, null);
	}

	public ChatMessageOptionsBar(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public ChatMessageOptionsBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot false so the children can be looked up and wired before the
		// bar is added to this view at the end of the constructor.
		m_optionsBar = inflater.inflate(R.layout.chat_message_options_bar, this, false);

		m_rateButton = m_optionsBar.findViewById(R.id.rateButton);
		m_likeButton = m_optionsBar.findViewById(R.id.likeButton);
		m_forwardButton = m_optionsBar.findViewById(R.id.forwardButton);
		m_copyTextButton = m_optionsBar.findViewById(R.id.copyTextButton);
		m_deleteButton = m_optionsBar.findViewById(R.id.deleteButton);
		m_likePlusButton = m_optionsBar.findViewById(R.id.likePlusButton);
		m_likeMinusButton = m_optionsBar.findViewById(R.id.likeMinusButton);
		m_ratingBar = (RatingBar)m_optionsBar.findViewById(R.id.ratingBar);

		m_fadeInAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		m_fadeInAnimation.setAnimationListener(new AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				enableButtons(true);
			}
		});

		// Has no listener; re-enabling relies on the fade-in that every switch also starts.
		m_fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

		m_likeButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_bShowingLikeButtons)
					hideLikeButtons();
				else
					showLikeButtons();
			}
		});

		m_likePlusButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_optionsListener!=null)
					m_optionsListener.like();

				// After a vote the bar returns to its normal buttons.
				hideLikeButtons();
			}
		});
		
		m_likeMinusButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_optionsListener!=null)
					m_optionsListener.dislike();

				hideLikeButtons();
			}
		});
		
		m_rateButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_bShowingRatingBar)
					hideRatingBar();
				else
					showRatingBar();
			}
		});
		
		m_ratingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener()
		{
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser)
			{
				if (m_optionsListener!=null)
					m_optionsListener.rate((int)rating*2);

				// Any rating change closes the rating bar again.
				hideRatingBar();
			}
		});

		m_deleteButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_optionsListener!=null)
					m_optionsListener.delete();
			}
		});

		m_copyTextButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_optionsListener!=null)
					m_optionsListener.copyText();
			}
		});

		m_forwardButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_optionsListener!=null)
					m_optionsListener.forward();
			}
		});

		// Added last, filling this frame in both directions.
		addView(m_optionsBar, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	}

	public void setOptionsBarListener(IOptionsBarListener listener)
	{
		m_optionsListener = listener;
	}

	private void showLikeButtons()
	{
		// Controls stay unclickable until the fade-in started below ends.
		enableButtons(false);

		m_likePlusButton.setVisibility(View.VISIBLE);
		m_likeMinusButton.setVisibility(View.VISIBLE);

		// INVISIBLE rather than GONE keeps each view's space, so the like pair appears without
		// shifting the other buttons.
		m_copyTextButton.setVisibility(INVISIBLE);
		m_deleteButton.setVisibility(INVISIBLE);
		m_rateButton.setVisibility(INVISIBLE);
		m_forwardButton.setVisibility(INVISIBLE);

		m_likePlusButton.startAnimation(m_fadeInAnimation);
		m_likeMinusButton.startAnimation(m_fadeInAnimation);

		m_copyTextButton.startAnimation(m_fadeOutAnimation);
		m_rateButton.startAnimation(m_fadeOutAnimation);
		m_deleteButton.startAnimation(m_fadeOutAnimation);
		m_forwardButton.startAnimation(m_fadeOutAnimation);

		m_bShowingLikeButtons = true;
	}

	private void hideLikeButtons()
	{
		enableButtons(false);

		m_likePlusButton.setVisibility(View.INVISIBLE);
		m_likeMinusButton.setVisibility(View.INVISIBLE);

		m_copyTextButton.setVisibility(View.VISIBLE);
		m_deleteButton.setVisibility(View.VISIBLE);
		m_rateButton.setVisibility(View.VISIBLE);
		m_forwardButton.setVisibility(View.VISIBLE);

		m_likePlusButton.startAnimation(m_fadeOutAnimation);
		m_likeMinusButton.startAnimation(m_fadeOutAnimation);

		m_copyTextButton.startAnimation(m_fadeInAnimation);
		m_rateButton.startAnimation(m_fadeInAnimation);
		m_deleteButton.startAnimation(m_fadeInAnimation);
		m_forwardButton.startAnimation(m_fadeInAnimation);

		m_bShowingLikeButtons = false;
	}

	private void enableButtons(boolean bEnable)
	{
		m_likeButton.setClickable(bEnable);
		
		m_likePlusButton.setClickable(bEnable);
		m_likeMinusButton.setClickable(bEnable);

		m_copyTextButton.setClickable(bEnable);
		m_deleteButton.setClickable(bEnable);
		m_rateButton.setClickable(bEnable);
		m_forwardButton.setClickable(bEnable);
		
		// Included so a rating can't be picked while a transition is running.
		m_ratingBar.setClickable(bEnable);
	}

	private void showRatingBar()
	{
		enableButtons(false);

		// GONE removes these views from layout, unlike the like mode, and frees their space for
		// the rating bar. The rate button is left showing so a second tap can close the bar.
		m_likeButton.setVisibility(GONE);
		
		m_likePlusButton.setVisibility(GONE);
		m_likeMinusButton.setVisibility(GONE);
		
		m_copyTextButton.setVisibility(GONE);
		m_deleteButton.setVisibility(GONE);
		m_forwardButton.setVisibility(GONE);

		m_ratingBar.setVisibility(View.VISIBLE);

		m_copyTextButton.startAnimation(m_fadeOutAnimation);
		m_deleteButton.startAnimation(m_fadeOutAnimation);
		m_forwardButton.startAnimation(m_fadeOutAnimation);

		m_ratingBar.startAnimation(m_fadeInAnimation);

		m_bShowingRatingBar = true;
	}

	private void hideRatingBar()
	{
		enableButtons(false);

		// Restores the default layout: the like pair is hidden and the other buttons, including
		// the like button, are shown again. The rate button was never hidden in rating mode.
		m_likePlusButton.setVisibility(View.INVISIBLE);
		m_likeMinusButton.setVisibility(View.INVISIBLE);
		m_copyTextButton.setVisibility(View.VISIBLE);
		m_deleteButton.setVisibility(View.VISIBLE);
		m_forwardButton.setVisibility(View.VISIBLE);
		m_likeButton.setVisibility(View.VISIBLE);

		m_ratingBar.setVisibility(GONE);

		m_ratingBar.startAnimation(m_fadeOutAnimation);

		m_copyTextButton.startAnimation(m_fadeInAnimation);
		m_deleteButton.startAnimation(m_fadeInAnimation);
		m_forwardButton.startAnimation(m_fadeInAnimation);

		m_bShowingRatingBar = false;
	}
	
	/**
	 * The rate callback receives the integer computed in the rating bar handler above.
	 */
	public interface IOptionsBarListener
	{
		void rate(int rating);
		void like();
		void dislike();
		void copyText();
		void forward();
		void delete();
	}
}
