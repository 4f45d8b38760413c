/*
 * Shows a dialog for editing the current order comment and keeps earlier comments in an
 * app-private text file, one comment per line. The constructor fills an EditText from the comment
 * held by OrderArticleResManager and reads the file into m_alPreviousComments. It adds a history
 * button only when that list has entries. Confirming writes the text back to the manager, turns
 * line breaks into spaces and appends the text to the file if it is not already listed. The
 * history button opens DialogOldComments, whose rows are built by
 * PreviousOrderCommentsArrayAdapter and report the tapped entry through a callback.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;

public class NewDialogOrderComment
{
	/**
	 * Used to build the views and to open the comment file; set once in the constructor.
	 */
	private Context	m_context						= null;
	/**
	 * Lines read from the comment file when the dialog opens, used both for the duplicate check on
	 * save and as the data behind the history list. After the constructor it is never null,
	 * because getOrderCommentsFromFile always returns a list.
	 */
	private ArrayList<String> m_alPreviousComments	= null;
	
	public NewDialogOrderComment(Context _context)
	{
		m_context = _context;
		
		AlertDialog.Builder dialogBuild = null;
		// API 11 and above get the dark Holo theme; older devices get the default builder.
		if(Build.VERSION.SDK_INT>=11)
		{
			dialogBuild = new AlertDialog.Builder(m_context, AlertDialog.THEME_HOLO_DARK);
		}else
		{
			dialogBuild = new AlertDialog.Builder(m_context);
		}
		
		LinearLayout view = new LinearLayout(m_context);
		view.setPadding(50, 50, 50, 50);
		view.setOrientation(LinearLayout.VERTICAL);
		
		final EditText input = new EditText(m_context);
		input.setHint(R.string.order_comment);
		// Only a non-empty stored comment is copied in, and the cursor is placed after its last
		// character.
		if(OrderArticleResManager.getInstance().getComment()!=null && OrderArticleResManager.getInstance().getComment().length()>0)
		{
			input.setText(OrderArticleResManager.getInstance().getComment());
			input.setSelection(OrderArticleResManager.getInstance().getComment().length());
		}
		input.setBackgroundColor(m_context.getResources().getColor(R.color.Percent10));
		input.setMaxLines(6);
		view.addView(input);
		
		// Must run before the buttons are set up, because the neutral history button depends on
		// this list being non-empty.
		m_alPreviousComments = getOrderCommentsFromFile();
		
		dialogBuild.setView(view);
		// The positive slot carries the cancel label and only dismisses, so the stored comment
		// stays unchanged.
		dialogBuild.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		
		// With a missing or empty file, no history button is shown.
		if(m_alPreviousComments != null && m_alPreviousComments.size()>0)
		{
			dialogBuild.setNeutralButton(R.string.order_comment_button_history, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					new NewDialogOrderComment.DialogOldComments(new IValueCallback<String>()
					{
						@Override
						public void callback(String Value)
						{
							// The history dialog sends null when it is cancelled, so the text
							// field keeps its contents.
							if(Value != null)
							{
								input.setText(Value);
							}
						}
					});
				}
			});
		}
		
		// The negative slot carries the OK label and is the only button here that saves.
		dialogBuild.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				
				String strOrderComment = input.getText().toString();
				// The raw text, line breaks included, is stored first. An empty string clears the
				// comment and skips the file entirely.
				OrderArticleResManager.getInstance().setComment(strOrderComment);
				if(strOrderComment.length()>0)
				{
					//replace all \n with space
					strOrderComment = strOrderComment.replaceAll("\\n", " ");
					
					// The comparison is against the list read when this dialog opened.
					if(m_alPreviousComments==null || !m_alPreviousComments.contains(strOrderComment))
					{
						addOrderCommentToFile(strOrderComment);
					}
					OrderArticleResManager.getInstance().setComment(strOrderComment);
				}
			}
		});
		
		dialogBuild.create().show();
	}
	
	/**
	 * Appends one line to orderComments.txt in the app's private storage through MODE_APPEND,
	 * which creates the file when it is absent. If the file cannot be opened, only a stack trace
	 * is printed.
	 */
	private void addOrderCommentToFile(String _strOrderCommentContent)
	{
		Logger.enter();
		try
		{
			FileOutputStream fos = m_context.openFileOutput("orderComments.txt", Context.MODE_APPEND);
			PrintStream ps = new PrintStream(fos);
			ps.println(_strOrderCommentContent);
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads orderComments.txt line by line. A missing file or a read error is only logged, and
	 * whatever was read so far is returned, so the first use yields an empty list rather than
	 * null.
	 */
	private ArrayList<String> getOrderCommentsFromFile()
	{
		Logger.enter();
		ArrayList<String> alOrderComments = new ArrayList<String>();
		try
		{
			FileInputStream fis = m_context.openFileInput("orderComments.txt");
			
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			
			String strCurrentOrderComment = null;
			while((strCurrentOrderComment = br.readLine()) != null)
			{
				alOrderComments.add(strCurrentOrderComment);
			}
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return alOrderComments;
	}
	
	/**
	 * Renders each stored comment as a padded white TextView and passes taps to the callback given
	 * to the constructor.
	 */
	private class PreviousOrderCommentsArrayAdapter extends ArrayAdapter<String>
	{
		private ArrayList<String>	m_alPreviousOrderComments	= null;
		private IValueCallback<String> m_callback				= null;
		
		public PreviousOrderCommentsArrayAdapter(Context context, int textViewResourceId, ArrayList<String> _alPreviousComments, IValueCallback<String> _callback)
		{
			super(context, textViewResourceId, _alPreviousComments);
			
			this.m_alPreviousOrderComments = _alPreviousComments;
			this.m_callback = _callback;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A fresh TextView is made for every row; convertView is not reused.
			TextView textView = new TextView(m_context);
			
			textView.setPadding(25, 25, 25, 25);
			textView.setTextColor(Color.WHITE);
			// The row position is stored as the tag so the click handler can find the entry the
			// row shows.
			textView.setTag(position);
			textView.setText(m_alPreviousOrderComments.get(position));
			textView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Indexes the outer m_alPreviousComments, which DialogOldComments passes in as
					// this adapter's list.
					m_callback.callback(m_alPreviousComments.get((Integer) v.getTag()));
				}
			});
			
			//Create the cell view
			return textView;
		}
	}

	/**
	 * Secondary dialog listing earlier comments. Tapping an entry stores it as the current comment
	 * and closes the list, while Cancel reports null to the callback.
	 */
	private class DialogOldComments
	{
		private AlertDialog		m_dialog		= null;
		
		private DialogOldComments(final IValueCallback<String> _callback)
		{
			AlertDialog.Builder dialogBuild = null;
			if(Build.VERSION.SDK_INT>=11)
			{
				dialogBuild = new AlertDialog.Builder(m_context, AlertDialog.THEME_HOLO_DARK);
			}else
			{
				dialogBuild = new AlertDialog.Builder(m_context);
			}
			
			// White one-pixel dividers separate the entries, and overscroll effects are turned off
			// above API 9.
			ListView listView = new ListView(m_context);
			ColorDrawable divider = new ColorDrawable(Color.WHITE);
			listView.setDivider(divider);
			listView.setDividerHeight(1);
			if(Build.VERSION.SDK_INT>9)
			{
				listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
			}
			
			// A tapped row goes through the same flatten-and-store steps as the main dialog's OK
			// button, then this list closes. The entry is not handed to _callback.
			PreviousOrderCommentsArrayAdapter adapter = new PreviousOrderCommentsArrayAdapter(m_context, 0, m_alPreviousComments, new IValueCallback<String>()
			{
				@Override
				public void callback(String Value)
				{
					String strOrderComment = Value;
					
					OrderArticleResManager.getInstance().setComment(strOrderComment);
					if(strOrderComment.length()>0)
					{
						//replace all \n with space
						strOrderComment = strOrderComment.replaceAll("\\n", " ");
						
						if(m_alPreviousComments==null || !m_alPreviousComments.contains(strOrderComment))
						{
							addOrderCommentToFile(strOrderComment);
						}
						OrderArticleResManager.getInstance().setComment(strOrderComment);
					}
					// m_dialog is assigned before the dialog is shown, so it is set by the time a
					// row can be tapped.
					m_dialog.dismiss();
				}
			});
			
			listView.setAdapter(adapter);
			dialogBuild.setView(listView);
			
			dialogBuild.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
					// Null tells the main dialog to leave its text field as it is.
					_callback.callback(null);
				}
			});
			
			m_dialog = dialogBuild.create();
			m_dialog.show();
		}
	}
}
