/*
 * Lets the user pick a ticket count by tapping one of four quick counts (2, 3, 4, 6) or by
 * dragging a horizontal or vertical seek bar. The count goes to the listener set through
 * setOnClickListener, passed where a button index would be. minTickets and maxTickets bound the
 * choice; only the first constructor sets a minimum, and the others keep 0. selectedTickets is
 * shared by the seek bar listeners, the Next button and saved state. onCreate restores state
 * before wiring views, so the seek bars start at the restored count.
 */
package com.velnelor.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velnelor.android.R;
import com.velnelor.android.verticalslidebar.VerticalSeekBar;

public class TicketPickerDialog extends Dialog{
	private boolean isNewTicketPicker = true;

	public static final String EXTRAS_TICKETS = "tickets";
	public static final String EXTRA_MAX_TICKETS = "max_tickets";
	public static final String EXTRA_SELECTED_TICKETS = "selected_tickets";
	/**
	 * Example bounds: with min 3 and max 5, only the 3 and 4 icons are active, and 2 and 6 show
	 * their dimmed twins.
	 */
	public int maxTickets = 20;
	public int minTickets = 0;
	/**
	 * -1 means no count chosen; restoring a bundle that lacks the saved key sets 0, since
	 * Bundle.getInt defaults to 0.
	 */
	public int selectedTickets = -1;
	private DialogInterface.OnClickListener onClickListener = null;
	
	public TicketPickerDialog(int min, int max, int selected, Context context){
		super(context);
		minTickets = min;
		maxTickets = max;
		selectedTickets = selected;
		setTitle(getContext().getResources().getString(R.string.ticket_dialog_title));
	}
	public TicketPickerDialog(Context context, int max, int selected) {
		super(context);
		maxTickets = max;
		selectedTickets = selected;

		setTitle(getContext().getResources().getString(R.string.ticket_dialog_title));
	}

	public TicketPickerDialog(Context context, int theme, int max, int selected) {
		super(context, theme);
		maxTickets = max;
		selectedTickets = selected;
		
		setTitle(getContext().getResources().getString(R.string.ticket_dialog_title));
	}

	public TicketPickerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int max, int selected) {
		super(context, cancelable, cancelListener);
		maxTickets = max;
		selectedTickets = selected;
		
		setTitle(getContext().getResources().getString(R.string.ticket_dialog_title));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ticket_picker);
		restoreState(savedInstanceState);

		Button btnNext = (Button) findViewById(R.id.ticket_picker_btn_next);
        btnNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Sends whatever the seek bars last stored; returnResult drops it when it is 0 or
            	// -1.
            	returnResult(selectedTickets);
            }
        });
        
		// Each quick count is tappable only inside [minTickets, maxTickets]; otherwise a separate
		// dimmed image shows in its place with no listener.
		if (minTickets <= 2 && maxTickets >= 2) {
			ImageView two = (ImageView) findViewById(R.id.ticket_picker_icon_two);
	        two.setVisibility(View.VISIBLE);
			two.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					returnResult(2);
				}
			});
		} else {
			ImageView two = (ImageView) findViewById(R.id.ticket_picker_icon_two_invisible);
			two.setVisibility(View.VISIBLE);
			two.setAlpha(80); // 255 is 100% opaque, 0 is fully transparent
		}
		if (minTickets <= 3 && maxTickets >= 3) {
			ImageView three = (ImageView) findViewById(R.id.ticket_picker_icon_three);
	        three.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					returnResult(3);
				}
			});
	        three.setVisibility(View.VISIBLE);
		} else {
	        ImageView three = (ImageView) findViewById(R.id.ticket_picker_icon_three_invisible);
	        three.setVisibility(View.VISIBLE);
	        three.setAlpha(80); // 255 is 100% opaque, 0 is fully transparent
		}
		if (minTickets <= 4 && maxTickets >= 4) {
			ImageView four = (ImageView) findViewById(R.id.ticket_picker_icon_four);
	        four.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					returnResult(4);
				}
			});
	        four.setVisibility(View.VISIBLE);
		} else {
			ImageView four = (ImageView) findViewById(R.id.ticket_picker_icon_four_invisible);
			four.setVisibility(View.VISIBLE);
			four.setAlpha(80); // 255 is 100% opaque, 0 is fully transparent
		}
		if (minTickets <= 6 && maxTickets >= 6) {
	  		ImageView six = (ImageView) findViewById(R.id.ticket_picker_icon_six);
	  		six.setOnClickListener(new android.view.View.OnClickListener() {
				public void onClick(View v) {
					returnResult(6);
				}
			});
	  		six.setVisibility(View.VISIBLE);
		} else {
			ImageView six = (ImageView) findViewById(R.id.ticket_picker_icon_six_invisible);
			six.setVisibility(View.VISIBLE);
			six.setAlpha(80); // 255 is 100% opaque, 0 is fully transparent
		}
		
		TextView seekBarValue = (TextView) findViewById(R.id.ticket_picker_seekbarvalue);
		TextView seekBarTickets = (TextView) findViewById(R.id.ticket_picker_tickets);
		setupSeekbar(this, seekBarValue, seekBarTickets);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public Bundle onSaveInstanceState() {
		Bundle b = super.onSaveInstanceState();
		if(b == null){
			b = new Bundle();
		}
		b.putInt("selectedTickets", selectedTickets);
		return b;
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.restoreState(savedInstanceState);
	}
	
	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			selectedTickets = savedInstanceState.getInt("selectedTickets");
		}
	}

	public void setupSeekbar(final Dialog dialog, final TextView seekBarValue, final TextView seekBarTickets)
	{
		SeekBar	seekBar = (SeekBar) findViewById(R.id.ticket_picker_seekbar);
		final ViewGroup icons = (ViewGroup) dialog.findViewById(R.id.ticket_picker_icons);
		final ViewGroup chart = (ViewGroup) dialog.findViewById(R.id.ticket_picker_chart);
		// The tag marks a bar already wired, so calling setupSeekbar again leaves its listener and
		// progress untouched.
		if (seekBar != null && seekBar.getTag() == null) {
			// Any chosen count, including a restored 0, opens straight onto the chart instead of
			// the quick icons.
			if (selectedTickets > -1) {
				icons.setVisibility(View.INVISIBLE);
				chart.setVisibility(View.VISIBLE);
			}
			seekBar.setTag("configured");
			// The max is set before the listener, whose snap to minTickets would otherwise store
			// it over the count chosen, and before the progress so the progress is clamped against
			// maxTickets rather than the default of 100.
			seekBar.setMax(maxTickets);
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// catch progress below min value, flick back to min. psuedo min value on progress bar
					if(progress < minTickets) {
						seekBar.setProgress(minTickets);
					}
					else {
						seekBarValue.setText(String.valueOf(progress));
						selectedTickets = progress;
						// Singular only for exactly one; zero and all other counts read "tickets".
						if(progress==1) {
							seekBarTickets.setText("ticket");
						}
						else {
							seekBarTickets.setText("tickets");
						}
					}
				}
				public void onStartTrackingTouch(SeekBar seekBar) { // A notification that the user has started a touch gesture
					if (chart.getVisibility() != View.VISIBLE){
						icons.setVisibility(View.INVISIBLE);
						chart.setVisibility(View.VISIBLE);
					}
				}
				public void onStopTrackingTouch(SeekBar seekBar) {}
			});
			// Starts at the chosen count if positive, otherwise at the minimum, so with min 0 and
			// nothing chosen the bar starts at 0.
			if (selectedTickets > 0) {
				seekBar.setProgress(selectedTickets);
			}
			else {
				seekBar.setProgress(minTickets);
			}

			// Above 6 no quick count can be in range, so the chart is shown directly.
			if (minTickets > 6 && chart.getVisibility() != View.VISIBLE) {
				icons.setVisibility(View.INVISIBLE);
			 	chart.setVisibility(View.VISIBLE);
			}
		}
		
		VerticalSeekBar vSeekBar = (VerticalSeekBar) findViewById(R.id.ticket_picker_vseekbar);
		// Same guard and snapping as the horizontal bar, but touching this one does not swap icons
		// for chart. Each bar is null-checked, so only those present in the inflated layout are
		// wired.
		if (vSeekBar != null && vSeekBar.getTag() == null) {
			vSeekBar.setTag("configured");
			vSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnSeekBarChangeListener() {
				public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
					// catch progress below min value, flick back to min. psuedo min value on progress bar
					if(progress < minTickets) {
						seekBar.setProgress(minTickets);
					}
					else {
						seekBarValue.setText(String.valueOf(progress));
						selectedTickets = progress;
						if(progress==1) {
							seekBarTickets.setText("ticket");
						}
						else {
							seekBarTickets.setText("tickets");
						}
					}
				}
				public void onStartTrackingTouch(VerticalSeekBar seekBar) { // A notification that the user has started a touch gesture
				}
				public void onStopTrackingTouch(VerticalSeekBar seekBar) {}
			});
			vSeekBar.setMax(maxTickets);
			if (selectedTickets > 0) {
				vSeekBar.setProgress(selectedTickets);
			}
			else {
				vSeekBar.setProgress(minTickets);
			}
		}
	}
	
	/**
	 * Counts of 0 or below, and calls made before a listener is set, are ignored. The dialog is
	 * not dismissed here, so closing it is left to the listener.
	 */
	private void returnResult(int tickets) {
		if (tickets > 0 && onClickListener != null) {
			onClickListener.onClick(this, tickets);
		}
	}

	public void setOnClickListener(
			DialogInterface.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}
}
