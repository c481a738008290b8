/*
 * Flattens the filtered image sections from GlobalScope into one list. Each section takes one
 * header position holding its name, followed by one position per row holding that row's ImageData
 * array. getItem and getSection walk the sections with the same counting, and getItemViewType uses
 * the item's class to pick header or row. Row views are refilled on every getView with absolutely
 * placed ImageViews loaded by Ion, each tagged with its ImageData and wired to the touch listener
 * for the section's image type.
 */
package com.pelreno;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.pelreno.model.GlobalScope;
import com.pelreno.model.ImageData;
import com.pelreno.model.ImageSection;
import com.pelreno.model.ImageType;

public class IconicAdapter extends  BaseAdapter {
	Resources resouces;
	 LayoutInflater layoutInflater;
	 private static final String TAG = "PELRENO";
		
		android.view.View.OnTouchListener touchListenerForEmojis;
		android.view.View.OnTouchListener touchListenerForGifs;

	    Context context;
	    ProgressHandler progressHandler;
	    
		public IconicAdapter(LayoutInflater layoutInflater, Resources resources, Context context,
				View.OnTouchListener touchListenerForEmojis,
		        View.OnTouchListener touchListenerForGifs,
		        final ProgressHandler progressHandler) {
			this.resouces = resources;
	    	this.layoutInflater = layoutInflater;
	    	this.context = context;
	    	this.touchListenerForEmojis = touchListenerForEmojis;
	    	this.touchListenerForGifs = touchListenerForGifs;
            this.progressHandler = progressHandler;
		}
		
	public int getCount() {
        int count = 0;
        
	    if (GlobalScope.result == null) { // load the sections if they are not cached yet
	      GlobalScope.getItemSections(context, null, null, null, progressHandler);
	    }
	    	        
	    for (ImageSection section: GlobalScope.filteredSections())
	    {
	      // Each section adds its header plus its rows: sections with 3 and 2 rows give 4 + 3 = 7
	      // positions.
	      count += section.getRows() + 1;
	    }
	    
	    return count;
	}

	/**
	 * Walks the sections, subtracting each one's span. With sections of 3 and 2 rows, position 0
	 * is the first name and 1 to 3 are its rows 0 to 2. Position 4 is the second name and 5 is its
	 * row 0. Positions at or past the total throw IllegalArgumentException.
	 */
	public Object getItem(int position) {
      int currentPosition = position;

		for (ImageSection section: GlobalScope.filteredSections())
		{
	        if (currentPosition == 0) {
	          return section.getName();
	        }
	        --currentPosition;

	        if (currentPosition < section.getRows()) {
	          return section.imagesForRow(currentPosition);
	        }
	        currentPosition -= section.getRows();		
		}
        throw new IllegalArgumentException("Invalid position: " + position);  
    }

  /**
   * Uses exactly the same counting as getItem, so a position maps to the section that owns it. The
   * two must stay in step, or a row is drawn with another section's column count and image type.
   */
  private ImageSection getSection(int position) {
      int currentPosition = position;
      
      for (ImageSection section: GlobalScope.filteredSections())
      {
    	  if (currentPosition == 0) {
    	    return section;
    	  }
    	  --currentPosition;

    	  if (currentPosition < section.getRows()) {
    	    return section;
    	  }
    	  currentPosition -= section.getRows();           
      }
    
      throw new IllegalArgumentException("Invalid position: " + position);
  }
	
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	  public int getViewTypeCount() {
	    // Two view types let ListView recycle convertView only between views of the same kind,
	    // which getHeaderView and getRowView rely on when reusing it.
	    return 2;
	  }

	@Override
	  public int getItemViewType(int position) {
	    // Type 0 is a header, whose item is a String name; type 1 is a row, whose item is an
	    // ImageData array.
	    return (getItem(position) instanceof String) ? 0 : 1;
	  }
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (getItemViewType(position) == 0) ? getHeaderView(position,
				convertView, parent) : getRowView(position, convertView,
				parent);
	}

	 private View getRowView(int position, View row, ViewGroup parent) {

		    if (row == null) {
		      row = layoutInflater.inflate(R.layout.row, parent, false);
		    }

			// The cast holds because getView takes this path only for items that are not Strings.
			ImageData[] images = (ImageData[]) getItem(position);
			ImageSection section = getSection(position);
			
		    // The section's image type string must name an ImageType constant, or valueOf throws
		    // IllegalArgumentException.
		    loadImages((RelativeLayout) row, section.getColumns(), images, ImageType.valueOf(section.getImageType()));
		    return (row);
		  }
	 private View getHeaderView(int position, View convertView,
			    ViewGroup parent) {
			
			View row = convertView;
			
			if (row == null) {
			      row = layoutInflater.inflate(R.layout.header, parent, false);
			}
			String name = (String) getItem(position);
			
			TextView label = (TextView)row.findViewById(R.id.label);
			label.setText(name);
			return row;
		}
	 

	 
	 private void loadImages(RelativeLayout rltEmoji, int nColumns, ImageData[] images, ImageType imageType)
	    {
	    	// The side margin and gap are raw pixels, while verticalPadding is converted from 12
	    	// dp.
	    	int marginLeft = 80;
	    	int horizontalSpace = 80;
	    	int verticalPadding = Utils.dpToPx(12, resouces);
	    	
	    	
	    		rltEmoji.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	    	// A recycled row still holds the previous row's image views, so they are removed
	    	// before new ones are added.
	    	rltEmoji.removeAllViews();
	    	
	    	// Example: a 1080 px screen with 4 columns gives (1080 - 160 - 240) / 4 = 170 px per
	    	// image, square since the height equals the width.
	    	int nGifWidth = (Utils.getWidthOfScreen(resouces) - (marginLeft * 2) - ((nColumns - 1) * horizontalSpace)) / nColumns;
	    	int nGifHeight =  nGifWidth;
	    	

		    for (int i = 0; i < images.length; i++)
		    {
		    	ImageData image = images[i];
		    	int nColumn = i % nColumns;
		    	
		    	// With 170 px images, column 0 starts at 80, column 1 at 80 + 250 = 330, and
		    	// column 2 at 580.
		    	int left = (horizontalSpace + nGifWidth) * nColumn + marginLeft; 
		    	int top = verticalPadding;

		    	String sGifPath = image.toResourcePath();
		    	
		    	ImageView btnEmoji = new ImageView(context);

	    		Ion.with(context)
    			.load(sGifPath)
    			.withBitmap()
    			.intoImageView(btnEmoji);
		    	
		    	if (imageType.equals(ImageType.emoji))
		    	{
		    		btnEmoji.setScaleType(ImageView.ScaleType.FIT_CENTER);
		    		btnEmoji.setBackgroundColor(resouces.getColor(R.color.colorTransparent));
		    	}
		    	
		    	ViewGroup.LayoutParams layout = Utils.getLayout(left, top, nGifWidth, nGifHeight);
		    	btnEmoji.setLayoutParams(layout);
		    	
		    	// The tag carries the ImageData to EmojiActivity's touch listeners, which share it
		    	// on release.
		    	btnEmoji.setTag(image);
		    	
		    	if (ImageType.emoji.equals(imageType))
		    	{
					btnEmoji.setOnTouchListener(touchListenerForEmojis);	
		    	}
		    	else
		    	{
					btnEmoji.setOnTouchListener(touchListenerForGifs);
		    	}
				
		    	rltEmoji.addView(btnEmoji);
		    }
		    
		    // Each row holds a single line of images.
		    rltEmoji.getLayoutParams().height = verticalPadding * 2 + nGifHeight;
	    }
	
}
