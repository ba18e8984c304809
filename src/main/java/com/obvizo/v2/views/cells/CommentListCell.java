/*
 * Shows one comment inside the CommonCell frame. The constructor inflates the comment layout into
 * the frame's content box and keeps its three text views. initUI styles the frame and each text,
 * and refresh fills the texts from a GBComment. showBorders and showDivider adjust the frame for
 * the cell's place in the list.
 */
package com.obvizo.v2.views.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvizo.v2.R;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.models.GBComment;

/**
 * A comment in the comment list: its author, how long ago it was written and its text, in the
 * common cell frame.
 */
public class CommentListCell extends CommonCell {

	private TextView mAuthor;
	private TextView mDate;
	private TextView mBody;

	public CommentListCell(Context context) {
		super(context);
		// Inflated into mContent rather than this, so the texts sit between the side borders and
		// above the separator.
		LayoutInflater.from(context).inflate(R.layout.comment_list_cell, mContent, true);
		mAuthor = (TextView) findViewById(R.id.comment_author);
		mDate = (TextView) findViewById(R.id.comment_date);
		mBody = (TextView) findViewById(R.id.comment_body);
	}

	public void initUI(Context c, Typeface authorTf, int authorSize, int authorColor, Typeface dateTf, int dateSize, int dateColor,
			Typeface bodyTf, int bodySize, int bodyColor, int cellBackgroundColor, int dividerColor, int borderColor, boolean isRtl) {
		// The separator is drawn plain here, and -1 stands in the section index slot, which
		// CommonCell.initUI does not read.
		super.initUI(c, borderColor, SettingsConstants.SeparatorType.PLAIN, dividerColor, -1, cellBackgroundColor);
		addCommonPadding();
		style(mAuthor, authorTf, authorSize, authorColor, isRtl);
		style(mDate, dateTf, dateSize, dateColor, isRtl);
		style(mBody, bodyTf, bodySize, bodyColor, isRtl);
	}

	private static void style(TextView tv, Typeface tf, int size, int color, boolean isRtl) {
		tv.setTypeface(tf);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		tv.setTextColor(color);
		tv.setGravity(isRtl ? Gravity.RIGHT : Gravity.LEFT);
	}

	public void refresh(GBComment comment, int position) {
		mAuthor.setText(comment.getAuthor());
		mDate.setText(comment.getAgoString());
		mBody.setText(comment.getContent());
	}

	/** Shows the border on the sides asked, in the border colour around the content. */
	public void showBorders(boolean left, boolean top, boolean right, boolean bottom) {
		// The border is this view's background showing through. Left and right borders are margins
		// on the content box, and top and bottom borders are padding on this view; e.g. left only
		// gives a left margin of b and no vertical padding.
		int b = getResources().getDimensionPixelSize(R.dimen.cell_border_width);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContent.getLayoutParams();
		lp.leftMargin = left ? b : 0;
		lp.rightMargin = right ? b : 0;
		mContent.setLayoutParams(lp);
		setPadding(0, top ? b : 0, 0, bottom ? b : 0);
	}

	public void showDivider(boolean show) {
		findViewById(R.id.cell_separator).setVisibility(show ? View.VISIBLE : View.GONE);
	}
}
