/*
 * Draws one animated equalizer bar whose height is a whole number of squares. The data constructor
 * inflates the bar and sizes it from the first value. startAnimation then walks the column's value
 * list, scaling each value by the matching entry of the shared per-step maximum list and resizing
 * the bar through a ShowAnim. Each animation's end starts the next one, wrapping to the first
 * value, until stopAnimation sets the stop flag. One counter indexes both the values and maxList,
 * so the two lists must line up.
 */
package com.obvizo.v2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obvizo.v2.R;

import java.util.ArrayList;

public class EqualizatorColumnLayout extends LinearLayout {


	private LinearLayout llContainerColumn;
	private ImageView ivColumn;
	private int squareDimenHeight;
	private int squareDimenWidth;
	private int squareMarginTop;
	private int numberSquareTotal;
	private int columnMargin;
	private int heightColumn;
	private int screenHeight;
	private int numberSquareCurrent;
	/**
	 * Duration of each step in milliseconds, so a list of 50 values cycles every 7.5 seconds.
	 */
	int animationTime=150;
	/**
	 * Index into result and maxList of the value being shown. It is kept across stop and start, so
	 * the animation resumes rather than restarts.
	 */
	int countFromFile=0;
	private int index;
	ArrayList <String> result;
	ArrayList <Integer> maxList;
	Boolean isStop=false;
	
	public EqualizatorColumnLayout(Context context) {
		super(context);
	}
	
	/**
	 * result holds this bar's values, one per time step, and maxList holds each step's maximum
	 * across all bars. Views must be bound before createColumn, because initLayout resizes
	 * llContainerColumn.
	 */
	public EqualizatorColumnLayout(Context context, int index, ArrayList <String> result, ArrayList <Integer> maxList) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.equalizator_column, this, true);
		screenHeight=context.getResources().getDisplayMetrics().heightPixels;
		this.index=index;
		this.result=result;
		this.maxList=maxList;
		init();
		createColumn();
	}
	
	public EqualizatorColumnLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public EqualizatorColumnLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init(){
			llContainerColumn = (LinearLayout) findViewById(R.id.llContainerColumn);
			ivColumn = (ImageView) findViewById(R.id.ivColumn);
	}


	public int getCurrentNumberSquare(){
		return numberSquareCurrent;
	}
	/**
	 * The bar may span a quarter of the screen. A 1920 px screen with 20 px squares and 4 px gaps
	 * gives 480 / 24 = 20 squares, and a first value of 50 against a maximum of 100 starts the bar
	 * at 10 squares.
	 */
	public void createColumn(){
		heightColumn=screenHeight/4;
		squareMarginTop=(int) getResources().getDimension(R.dimen.equalizator_square_margin_top);
		squareDimenHeight=(int) getResources().getDimension(R.dimen.equalizator_square_dimen_height);
		squareDimenWidth=(int) getResources().getDimension(R.dimen.equalizator_square_dimen_width);
		columnMargin=(int) getResources().getDimension(R.dimen.equalizator_column_margin);
		numberSquareTotal=heightColumn/(squareDimenHeight+squareMarginTop);
		int value=Integer.valueOf(result.get(0));

		int nNormalized=(int) (((float)value/maxList.get(0))*numberSquareTotal);
			initLayout(nNormalized);

	}
	/**
	 * Counts the squares that fit in a third of the screen height, whereas createColumn uses a
	 * quarter.
	 */
	static int calculateNumMaxSquare(Context context){
		int heightColumn=context.getResources().getDisplayMetrics().heightPixels/3;
		int squareMarginTop=(int) context.getResources().getDimension(R.dimen.equalizator_square_margin_top);
		int squareDimenHeight=(int) context.getResources().getDimension(R.dimen.equalizator_square_dimen_height);
		int numberSquare=heightColumn/(squareDimenHeight+squareMarginTop);
		return numberSquare;
	}
	/**
	 * SRC_ATOP paints the color only where the drawable is opaque, so the bar keeps its shape and
	 * takes the new color.
	 */
	public void setColorColumn(int color){
		Drawable myIcon = getResources().getDrawable( R.drawable.equalizator_column);
		myIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		ivColumn.setImageDrawable(myIcon);
	}
	/**
	 * numberSquareCurrent keeps the count as passed, while the drawn height is capped at
	 * numberSquareTotal. Bottom gravity anchors the container to the bottom of its parent.
	 */
	private void initLayout( int numberSquare){
		numberSquareCurrent=numberSquare;
		if(numberSquare>numberSquareTotal){
			numberSquare=numberSquareTotal;
		}
		int newHeight = (squareDimenHeight+squareMarginTop) * numberSquare;
		LayoutParams params = new LayoutParams(squareDimenWidth, newHeight, 1);
		params.setMargins(0, 0, columnMargin, 0);
		params.gravity = Gravity.BOTTOM;
		llContainerColumn.setLayoutParams(params);
	}
	
	public void startAnimation(){
			isStop=false;
			animateNextValue();
	}
	
	private void animateNextValue(){
		
		int value=Integer.valueOf(result.get(countFromFile));
		int nNormalized=(int) (((float)value/maxList.get(countFromFile))*numberSquareTotal);
		// A result of 0 is shown as one square. For example, 3 against a maximum of 100 with 20
		// squares truncates to 0 and is raised to 1.
		if(nNormalized==0){
			nNormalized=1;
		}
		int newHeight = (squareDimenHeight+squareMarginTop) * nNormalized;
		// ShowAnim rereads the current heights when it initializes, so each step animates from
		// wherever the previous step left the bar.
		Animation showAnim=new ShowAnim(llContainerColumn, ivColumn, newHeight);
		showAnim.setDuration(animationTime);
		showAnim.setInterpolator(new LinearInterpolator());
		showAnim.setFillAfter(true);
		showAnim.setStartOffset(0);
		llContainerColumn.startAnimation(showAnim);
		numberSquareCurrent=nNormalized;
		// chain the next value once this one has been displayed
		showAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
	
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				// Wrapping to 0 at the end of the list makes the sequence loop for as long as the
				// stop flag stays clear.
				countFromFile++;
				if(countFromFile==result.size()){
					countFromFile=0;
				}
				
				if(!isStop){
					animateNextValue();
				}
				
			}
		});
		
	}
	
	/**
	 * Only raises the flag: the running step still completes, and the chain ends when its listener
	 * sees the flag.
	 */
	public void stopAnimation(){
		isStop=true;
	}
	
	/**
	 * Animates the container's height linearly toward a target but sets the image's height at
	 * once. A growing bar gets the image at the full target height, while a shrinking one keeps
	 * the old image height throughout. Going from 120 to 240 px, the container is 180 px at half
	 * time.
	 */
	public class ShowAnim extends Animation{

		View containerView;
		View imageView;
		int targetHeightContainer;
		int initialHeightContainer;
		int targetHeightImageView;
		int initialHeightImageView;

		public ShowAnim(View container, View image,int targetHeightContainer) {
			containerView=container;
			imageView=image;
			this.targetHeightContainer=targetHeightContainer;
			initialHeightContainer=container.getHeight();
			this.targetHeightImageView=targetHeightContainer;
			initialHeightImageView=image.getHeight();
		}
		
		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			int newHeight = (int) (initialHeightContainer + (targetHeightContainer - initialHeightContainer) * interpolatedTime);
			containerView.getLayoutParams().height = newHeight;
			if(targetHeightContainer-initialHeightContainer>=0){
			imageView.getLayoutParams().height=targetHeightImageView;
			}else{
				imageView.getLayoutParams().height=initialHeightImageView;
			}
			containerView.requestLayout();
			imageView.requestLayout();
		}

		@Override
		public void initialize(int width, int height, int parentWidth, int parentHeight) {
			// Heights captured in the constructor may be out of date by the time the animation
			// starts, so they are read again here.
			initialHeightContainer=containerView.getHeight();
			initialHeightImageView=imageView.getHeight();
			super.initialize(width, height, parentWidth, parentHeight);
		}

		@Override
		public boolean willChangeBounds() {
			// Tells the framework that this animation changes the view's bounds.
			return true;
		}
		
		@Override
		public void start() {
			super.start();
		}
		
		@Override
		public void setStartOffset(long startOffset) {
			super.setStartOffset(startOffset);
		}
		
		@Override
		public void setStartTime(long startTimeMillis) {
			super.setStartTime(startTimeMillis);
		}
		
		@Override
		public void startNow() {
			super.startNow();
		}

	}
	public int getNumberSquareTotal(){
		return numberSquareTotal;
	}
	/**
	 * A quarter of the screen height, set by createColumn.
	 */
	public int getHeightColumn(){
		return heightColumn;
	}
}
