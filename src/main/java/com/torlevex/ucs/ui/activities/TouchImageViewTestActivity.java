/*
 * Opens the image at the srcImgUri extra in a zoomable TouchImageView, scaled down on decode to
 * roughly the screen size. Buttons for zooming, rotating and saving are wired to separate listener
 * objects that each receive this activity. dstImgPath is read from the extras and kept in a field
 * next to the bitmap and zoom state. When a cropmode extra is present the view's height is set to
 * the screen width. A decode failure shows the bundled default caller picture instead.
 */
package com.torlevex.ucs.ui.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.torlevex.ucs.R;
import com.torlevex.ucs.core.ContactUtils;
import com.torlevex.ucs.ui.views.TouchImageView;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;

public class TouchImageViewTestActivity extends Activity
{

	TouchImageView imageView;
    int screenHeight;
    int screenWidth;
    int sampleBase=0;
    int maxSize=400;
    Bitmap bitmap=null;
    int zoomStep=0;
    String dstImgPath;
    Uri srcImgUri;
    String logTag="UCS_TIVTA";
    
    private View.OnClickListener zoomOutListener = new TouchImageViewZoomOutClickListener(this);
    
    private View.OnClickListener zoomInListener = new TouchImageViewZoomInClickListener(this); 
    
    private View.OnClickListener saveListener = new TouchImageViewCropClickListener(this);
    
    private View.OnClickListener rotateListener = new TouchImageViewRotateClickListener(this);
    
    /**
     * Opens the URI through the content resolver behind a 16 KB buffer and closes the stream in
     * finally, even when decoding throws. With inJustDecodeBounds set, decoding returns null and
     * only fills the size fields of options.
     */
    private Bitmap decodeUriStream(ContentResolver resolver, Uri uri, BitmapFactory.Options options) throws FileNotFoundException
    {
    	BufferedInputStream in = new BufferedInputStream(resolver.openInputStream(uri), 16384);
    	try
    	{
    		return BitmapFactory.decodeStream(in, null, options);
    	}
    	finally
    	{
    		ContactUtils.closeQuietly(in);
    	}
    }
    
    /**
     * Picks a power-of-two multiple of sample so the shorter image side stays at least the larger
     * requested dimension. With a 720x1280 request and a 3000x4000 image, size is 1280 and
     * size_tmp is 3000. That halves once to 1500, then 1280 > 750 stops the loop, giving
     * inSampleSize 2 for sample 1. The stream is decoded twice: first for bounds only, then for
     * pixels.
     */
    protected Bitmap decodeSampledBitmap(Uri uri,  int reqWidth,int reqHeight,int sample) throws FileNotFoundException
	{
    	int sampleSize = sample*1;
    	BitmapFactory.Options options = new BitmapFactory.Options();
		ContentResolver resolver = getApplicationContext().getContentResolver();
    	// With both requested sizes zero or less the bounds pass is skipped and the given sample
    	// is used unchanged.
    	if( reqWidth > 0 || reqHeight > 0)
    	{
    		// Decode image size only
    	    options.inJustDecodeBounds = true;
    	    decodeUriStream(resolver, uri, options);

    	    // Find the correct scale value. It should be the power of 2.
    	    int width_tmp = options.outWidth
    	    ,height_tmp = options.outHeight;
    	    
    	    int size = (reqWidth > reqHeight ? reqWidth : reqHeight);
    	    int size_tmp = (width_tmp < height_tmp ? width_tmp : height_tmp); 
    	    
    	    while (size <= size_tmp / 2)
    	    {
    	    	size_tmp = size_tmp/2;
    	    	sampleSize = sampleSize * 2;
    	    }
    	}
    	// inJustDecodeBounds set to false to load the original bitmap
    	options.inJustDecodeBounds = false;
    	options.inSampleSize = sampleSize ;

    	Bitmap results=null;
    	try
    	{
    		 results = decodeUriStream(resolver, uri, options);
    	}
    	catch(OutOfMemoryError e)
    	{
    		// On running out of memory the decode is retried once at double the sample size; a
    		// second OutOfMemoryError propagates to the caller.
    		options.inSampleSize = sampleSize*2;
    		results = decodeUriStream(resolver, uri, options);
    	}
    	return results;
	}
    
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touch_image);
        
        Display display = getWindowManager().getDefaultDisplay();
        screenHeight=display.getHeight();
        screenWidth=display.getWidth();
        
        Bundle extras = getIntent().getExtras();
        // Any non-null cropmode value switches crop mode on; the value itself is not checked.
        String str = extras.getString("cropmode");
        Boolean cropmode=false;
        
        if(str!=null)
        {
        	cropmode=true;   
        }
        srcImgUri= (Uri) extras.get("srcImgUri"); 
        dstImgPath=extras.getString("dstImgPath");

        imageView = (TouchImageView) findViewById(R.id.img);
        
        if(cropmode)
        {
	        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
	        // Sets the view height to the screen width, so in crop mode the image area is as tall
	        // as the screen is wide.
	        mlp.height=screenWidth;
	        imageView.requestLayout();
        }
        
        ImageButton zoomOut = (ImageButton) findViewById(R.id.buttonzoomout); 
        zoomOut.setOnClickListener(zoomOutListener); 
        
        ImageButton zoomIn = (ImageButton) findViewById(R.id.buttonzoomin); 
        zoomIn.setOnClickListener(zoomInListener); 


        ImageButton save = (ImageButton) findViewById(R.id.buttonsave); 
        save.setOnClickListener(saveListener); 
        
        ImageButton rotate = (ImageButton) findViewById(R.id.buttonrotate); 
        rotate.setOnClickListener(rotateListener);
        
        
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        System.gc();
        
       
        
        try
        {
        	// Requests the screen size with base sample 1, so the power-of-two search starts at 1.
        	bitmap=decodeSampledBitmap(this.srcImgUri,screenWidth,screenHeight,1);
        	imageView.setImageBitmap(bitmap);
        	imageView.setMaxZoom(4);
        }
        catch(Exception ex)
        {
        	// Any Exception from decoding, such as an unreadable URI, falls back to the bundled
        	// picture with the same zoom limit.
        	ex.printStackTrace();
        	bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.default_caller_pic);
        	imageView.setImageBitmap(bitmap);
        	imageView.setMaxZoom(4);
        }
        
    }
	
	@Override
	protected void onPause()
	{
		super.onPause();
		System.gc();
		
	}
	 
}
