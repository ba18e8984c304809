/*
 * Builds a row of equalizer bars from a bundled text asset and drives their animation. The
 * constructor reads the asset, where each line is a time step and its '/'-separated integers are
 * bar values. It takes each line's maximum, transposes the table into one list per bar, and
 * creates as many EqualizatorColumnLayout children as fit the screen width, giving each its list
 * and the shared maxima. start, stop and onPause forward to every child. Other helpers generate
 * random or jittered data and write it to external storage in the same format.
 */
package com.obvizo.v2.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obvizo.v2.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class EqualizatorLayout extends LinearLayout {

	private Context context;
	private int screenWidth;
	private int screenHeight;
	private ArrayList<ArrayList<String>> result;
	private int nColumn;
	
	private LinearLayout llContainerEqualizator;
	/**
	 * Asset name opened by readFromFile.
	 */
	private String fileNameTxt="equalizatordata.txt";
	boolean isEqualizatorSet=false;
	ArrayList <Integer> maxList;
	public EqualizatorLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.equalizator, this, true);
		this.context=context;
		screenHeight=getResources().getDisplayMetrics().heightPixels;
		screenWidth=getResources().getDisplayMetrics().widthPixels;
		init();

		String text=readFromFile();
		
		result=getArrayFromFile(text);
		// The maxima are taken from the rows before transposition, so each entry is the largest
		// value of one time step across all bars.
		maxList=getMaxList();
		result=getArrayForColumn(result);
		if(!isEqualizatorSet){
			isEqualizatorSet=true;
			createEqualizator();
		}
	}

	public EqualizatorLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@SuppressLint("NewApi")
	public EqualizatorLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init(){
			llContainerEqualizator=(LinearLayout) findViewById(R.id.llContainerEqualizator);
	}
	public int getNumberColumn(){
		return nColumn;
	}
	public void createEqualizator(){
		Log.i("test","EqualizatorLayout createEqualizator");
		Log.i("test","EqualizatorLayout width "+screenWidth);
		Log.i("test","EqualizatorLayout height "+screenHeight);
		int columnMargin=(int) getResources().getDimension(R.dimen.equalizator_column_margin);
		int squareDimenWidth=(int) getResources().getDimension(R.dimen.equalizator_square_dimen_width);
		
		// With a 1080 px screen, 20 px squares and 4 px margins, (1080 - 4) / 24 = 44, plus one
		// gives 45 bars. Each file line must then hold at least 45 values, because bar i reads
		// result.get(i).
		nColumn=((screenWidth-columnMargin)/(squareDimenWidth+columnMargin)+1);
		Log.i("test","EqualizatorLayout nColumn "+nColumn);

		// Clearing first lets this method run again without adding a second set of bars.
		llContainerEqualizator.removeAllViews();
		llContainerEqualizator.setWeightSum(nColumn);
		for(int i=0;i<nColumn;i++){
				EqualizatorColumnLayout eqColumn=new EqualizatorColumnLayout(context, i,result.get(i), maxList);
				llContainerEqualizator.addView(eqColumn, i);
		}
		EqualizatorColumnLayout eqColumn=(EqualizatorColumnLayout)llContainerEqualizator.getChildAt(0);
		Log.i("test","EqualizatorLayout nSquare Max for each column "+eqColumn.getNumberSquareTotal());
		isEqualizatorSet=true;
	}
	/**
	 * Expects createEqualizator to have added nColumn children.
	 */
	public void setColorEqualizator(int color){
		for(int i=0;i<nColumn;i++){
			EqualizatorColumnLayout eqColumn=(EqualizatorColumnLayout)llContainerEqualizator.getChildAt(i);
			eqColumn.setColorColumn(color);
		}
	}
	
	public void startAnimationFromFile(){
		Log.i("test","EqualizatorLayout startAnimationFromFile");
		for(int i=0;i<nColumn;i++){
			EqualizatorColumnLayout equalizatorColumn=(EqualizatorColumnLayout)llContainerEqualizator.getChildAt(i);
			equalizatorColumn.startAnimation();
		}
	
	}
	
	/**
	 * Splits the text into rows on newlines and each row on '/', keeping the fields as strings.
	 * They are parsed later with Integer.valueOf, so each must be a plain integer. "1/2/3" then
	 * "4/5/6" yields [[1,2,3],[4,5,6]].
	 */
	private ArrayList<ArrayList<String>> getArrayFromFile(String text){
		ArrayList<ArrayList<String>> resultFinal=new ArrayList<ArrayList<String>>();

		String[] result = text.split("\\n");
		Log.i("test","EqualizatorLayout getArrayFromFile result number rows "+result.length);
		for(int i=0;i<result.length;i++){
			String [] row = result[i].split("/");
			Log.i("test","EqualizatorLayout row.lenght i "+i+" "+row.length);
			ArrayList <String> rowValue=new ArrayList<String>();
			for(int j=0;j<row.length;j++){
				rowValue.add(row[j]);
			}
			resultFinal.add(rowValue);
		}
		return resultFinal;
	}
	/**
	 * Copies result with each value moved up or down at random by 1 to 10, so 50 becomes something
	 * in 40..49 or 51..60. The copy is written out through saveFile.
	 */
	private ArrayList<ArrayList<String>> modifyArray(){
		ArrayList<ArrayList<String>> resultFinal=new ArrayList<ArrayList<String>>();
		

		for(int i=0;i<result.size();i++){
			ArrayList <String> rowValue=new ArrayList<String>();
			for(int j=0;j<result.get(i).size();j++){
				if(j>=0){
				int randomW = new Random().nextInt(10)+1;
				int randomC = new Random().nextInt(2);
				if(randomC==0){
					rowValue.add(""+(Integer.valueOf(result.get(i).get(j))+randomW));
				}else{
					rowValue.add(""+(Integer.valueOf(result.get(i).get(j))-randomW));
				}
				}
			}
			resultFinal.add(rowValue);
		}
		saveFile(resultFinal);
		return resultFinal;
	}
	/**
	 * Joins values with '/' and rows with a newline, with no trailing newline, which is the format
	 * getArrayFromFile parses.
	 */
	private void saveFile(ArrayList<ArrayList<String>> resultFinal){
		String EqualizatorData="";
		for(int i=0;i<resultFinal.size();i++){
			ArrayList <String> rowValue=new ArrayList<String>();
			for(int j=0;j<result.get(i).size();j++){
				String value=resultFinal.get(i).get(j);
				rowValue.add(value);
				if(j!=result.get(i).size()-1){
					EqualizatorData=EqualizatorData+value+"/";
				}else{
					EqualizatorData=EqualizatorData+value;
				}
			}
			if(i!=resultFinal.size()-1){
				EqualizatorData=EqualizatorData+"\n";
			}
		}
		writeStringAsFile(EqualizatorData);
	}
	/**
	 * Generates 50 rows of 150 values, each in 31..130 because nextInt(100) yields 0..99, and
	 * writes them in the file format.
	 */
	private ArrayList<ArrayList<String>> getArrayRandom(){
		ArrayList<ArrayList<String>> resultFinal=new ArrayList<ArrayList<String>>();
		
		String EqualizatorData="";
		int nRow=50;
		int nColumn=150;
		for(int i=0;i<nRow;i++){
			ArrayList <String> rowValue=new ArrayList<String>();
			for(int j=0;j<nColumn;j++){
				String value=""+(new Random().nextInt(100)+31);
				rowValue.add(value);
				if(j!=nColumn-1){
					EqualizatorData=EqualizatorData+value+"/";
				}else{
					EqualizatorData=EqualizatorData+value;
				}
			}
			resultFinal.add(rowValue);
			if(i!=nRow-1){
				EqualizatorData=EqualizatorData+"\n";
			}
		}
		writeStringAsFile(EqualizatorData);
		return resultFinal;
	}
	 /**
	  * Writes MyFiles/equalizatordata.txt under external storage, creating the directory if
	  * needed. An IOException is only logged, so callers learn nothing of the failure.
	  */
	 public void writeStringAsFile(final String fileContents) {
		 String fileName="equalizatordata.txt";
		 Environment.getDataDirectory();
		 File sdCard = Environment.getExternalStorageDirectory();
		  File dir = new File (sdCard.getAbsolutePath() + "/MyFiles");
		  dir.mkdirs();
		  new File(dir, fileName);
		  
		  try {
			FileWriter out = new FileWriter(new File(dir, fileName));
			out.write(fileContents);
		    out.close();
		    } catch (IOException e) {
		    	Log.e("test", e.getMessage());
		    }
	  }
	 // transposes the rows read from the file into one list per column
	 private ArrayList<ArrayList<String>> getArrayForColumn(ArrayList<ArrayList<String>> array){
		 ArrayList<ArrayList<String>> resultFinal=new ArrayList<ArrayList<String>>();
		 
		 // The first row's length sets the column count, so every other row needs at least that
		 // many values. Rows [1,2,3] and [4,5,6] become columns [1,4], [2,5] and [3,6].
		 for(int i=0;i<array.get(0).size();i++){
			 ArrayList<String> column=new ArrayList<String>();
			 for(int j=0;j<array.size();j++){
				 column.add(array.get(j).get(i));
			 }
			 resultFinal.add(column);
		 }
		 return resultFinal;
	 }
	 private ArrayList<Integer> getMaxList(){
		 ArrayList<Integer> maxList=new ArrayList<Integer>();
		 for(int i=0;i<result.size();i++){
			// Starts from 0 and keeps the largest parsed value, so "7/12/3" gives 12.
			int max=0;
			 for(int j=0;j<result.get(i).size();j++){
				 if(Integer.valueOf(result.get(i).get(j))>max){
					 max=Integer.valueOf(result.get(i).get(j));
				 }
			 }
			 maxList.add(max);
		 }
		 return maxList;
	 }
	 private String readFromFile(){

		    // Reads the asset one byte at a time into memory and decodes it with the platform
		    // default charset.
		    InputStream inputStream=null;
			try {
				inputStream = context.getAssets().open(fileNameTxt);
			} catch (IOException e1) {
				
			e1.printStackTrace();
		}
		System.out.println(inputStream);

	    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	    int i;
	    try {
	        i = inputStream.read();
	        while (i != -1)
	        {
	            byteStream.write(i);
	            i = inputStream.read();
	        }
	        inputStream.close();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }

	      return byteStream.toString();
	   }
	/**
	 * Stops every bar and clears isEqualizatorSet. The bars stay in place and keep their positions
	 * in their value lists.
	 */
	public void onPause(){
		Log.i("test","EqualizatorLayout onPause");
		resetFromFile();
		isEqualizatorSet=false;
	}
	/**
	 * Each bar finishes its current step and then starts no further steps.
	 */
	private void resetFromFile(){
		Log.i("test","EqualizatorLayout resetFromFile");
		for(int i=0;i<nColumn;i++){
			EqualizatorColumnLayout eqColumn=(EqualizatorColumnLayout)llContainerEqualizator.getChildAt(i);
			eqColumn.stopAnimation();
		}
	}
	public void start(){
		Log.i("test","EqualizatorLayout start");
		startAnimationFromFile();
	}
	public void stop(){
		Log.i("test","EqualizatorLayout stop");
		resetFromFile();
	}

}
