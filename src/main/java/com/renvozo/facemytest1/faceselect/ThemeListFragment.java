/*
 * Shows a horizontal list of sticker themes and tracks which one is selected. Each theme is a
 * folder whose sticker_a.plist is parsed into a ThemeInfo holding GifItem stickers. onCreate
 * builds the themes list with downloaded folders first and numbered built-in folders after them.
 * onCreateView adds a store-center header and binds the adapter, and onResume re-syncs the list
 * with the downloaded material paths. The selection is held as themeIndex, which is offset by the
 * header count to get a list position; clicks and selectTheme restyle the old and new items, move
 * an arrow, and report to the activity's ThemeCallback.
 */
package com.renvozo.facemytest1.faceselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.facemytest1.MaterialsCenter.MaterialsThemeActivity;
import com.renvozo.facemytest1.R;
import com.renvozo.facemytest1.app.FaceFactoryApplication;
import com.renvozo.facemytest1.gif.GifItem;
import com.renvozo.facemytest1.sharedialog.UnlockDialog;
import com.renvozo.facemytest1.utils.FileUtils;
import com.renvozo.facemytest1.utils.MaterialManager;
import com.renvozo.facemytest1.utils.SettingStore;
import com.renvozo.facemytest1.utils.StatisticsReporter;
import com.renvozo.facemytest1.utils.materials.MaterialsThemeDao;
import com.renvozo.facemytest1.widget.HorizontalAdapterView;
import com.renvozo.facemytest1.widget.HorizontalItemClickListener;
import com.renvozo.facemytest1.widget.HorizontalListView;
import com.renvozo.util.bitmap.BitmapUtil;
import com.renvozo.util.log.LogUtil;
import com.renvozo.widget.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ThemeListFragment extends Fragment implements HorizontalItemClickListener
{
	/**
	 * One key serves both the creation arguments and the saved state for the list of downloaded
	 * theme folder paths.
	 */
	private static final String	ARG_MATERIAL_INFO		= "ARG_MATERIAL_INFO";

	private static final String	LOG_TAG					= "ThemeListFragment";
	private static final String	SAVE_KEY_FILTER_INDEX	= "filter_index";
	private HorizontalListView	themeListView;
	/**
	 * Number of built-in folders that loadThemes scans (theme1 to theme7); removeLockedTheme can
	 * lower it to 6 before loading.
	 */
	private int					themeCount				= 7;
	ImageView					storeCenterGif;
	TextView					storeCenterText;
	/**
	 * Passed once to the materials center as an extra, then reset to 0; cancelLoadTask also resets
	 * it.
	 */
	int							recommendId;
	/**
	 * Thumbnail size in pixels; scaleImage uses half of it as the horizontal pivot, so it must be
	 * read before any item is bound.
	 */
	private float				thumbSize;
	/**
	 * Set for the length of onItemClick so a second click arriving during the restyle is ignored.
	 */
	private boolean				itemClicking			= false;
	ImageView					arrowView;

	/**
	 * ThemeInfo list: downloaded themes come first, then built-in ones. themeIndex and the public
	 * getters index into it.
	 */
	ArrayList					themes					= null;
	/**
	 * Folder paths of downloaded themes; after loading, only paths whose theme parsed and was
	 * complete remain.
	 */
	private ArrayList			materialInfos			= null;
	/**
	 * Index into themes, not a list position; it is compared with a mark's tag under lock to
	 * decide whether the mark may show.
	 */
	int							themeIndex;
	private ThemeAdapter		adapter					= new ThemeAdapter(this);
	private ThemeLoadTask		loadTask;
	private ThemeCallback		callback				= null;
	/**
	 * Unselected thumbnails are drawn at 0.75 of full size; the show and hide animations are built
	 * from the same factor.
	 */
	private float				scaleFactor				= 0.75f;
	/**
	 * Arrow animation endpoints: x centers, in list coordinates, of the item being left and the
	 * item being selected.
	 */
	private int					oldCenterX				= 0;
	private int					newCenterX				= 0;
	boolean						isUnlocked				= false;
	/**
	 * While true and not unlocked, the last theme in the list is treated as the locked item in
	 * onItemClick and getThemeCount.
	 */
	boolean						isLocked				= true;
	private Object				lock					= new Object();
	/**
	 * The mark view whose arrow animation is in flight.
	 */
	View						pendingView				= null;

	public ThemeListFragment()
	{
	}

	/**
	 * onCreate reads these arguments only when there is no saved state.
	 */
	public static ThemeListFragment newInstance( ArrayList materialInfos )
	{
		ThemeListFragment fragment = new ThemeListFragment();
		Bundle args = new Bundle();
		args.putStringArrayList( ARG_MATERIAL_INFO, materialInfos );
		fragment.setArguments( args );
		return fragment;
	}

	/**
	 * Returns null for an empty path, a missing plist or a parse or read error. Attributes are
	 * read by position: a <theme> tag with exactly 3 attributes gives name, normal image and
	 * selected image; any other count takes id first and the next three shifted by one. Example:
	 * <theme a b c> sets name=a, normalImage=b, selectedImage=c and leaves id unset. Then each
	 * <sticker> up to </stickers> adds a GifItem whose file name is attribute 0.
	 */
	private ThemeInfo parseTheme( String themeFolder )
	{
		ThemeInfo themeInfo = null;

		if ( !TextUtils.isEmpty( themeFolder ) )
		{
			String xmlPath = themeFolder + File.separator + "sticker_a.plist";
			LogUtil.log( LOG_TAG, "xmlPath:" + xmlPath );
			File xml = new File( xmlPath );
			if ( xml == null || !xml.exists() )
			{
				return themeInfo;
			}
			XmlPullParser xmlPullParser = Xml.newPullParser();
			try
			{
				InputStream ins;
				ins = new FileInputStream( xml );
				xmlPullParser.setInput( ins, "UTF-8" );
				// The ThemeInfo exists before any tag is read, so a plist with no <theme> tag
				// still returns a non-null object with only its defaults.
				themeInfo = new ThemeInfo( this );
				while ( xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT )
				{
					if ( ( xmlPullParser.getEventType() ) == XmlPullParser.START_TAG )
					{
						String name = xmlPullParser.getName();
						if ( name.equals( "theme" ) )
						{
							themeInfo.dirPath = themeFolder;
							if ( xmlPullParser.getAttributeCount() == 3 )
							{
								themeInfo.name = xmlPullParser.getAttributeValue( 0 );
								themeInfo.normalImage = xmlPullParser.getAttributeValue( 1 );
								themeInfo.selectedImage = xmlPullParser.getAttributeValue( 2 );
							}
							else
							{
								themeInfo.id = xmlPullParser.getAttributeValue( 0 );
								themeInfo.name = xmlPullParser.getAttributeValue( 1 );
								themeInfo.normalImage = xmlPullParser.getAttributeValue( 2 );
								themeInfo.selectedImage = xmlPullParser.getAttributeValue( 3 );
							}

							// 取下一行, 应该是<stickers>
							xmlPullParser.next();
							xmlPullParser.next();
							// The inner loop only reacts to <sticker> start tags and the
							// </stickers> end tag, so it does not depend on exactly where the two
							// steps above land.
							ArrayList stickers = new ArrayList();

							while ( xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT )
							{

								if ( ( xmlPullParser.getEventType() ) == XmlPullParser.START_TAG )
								{
									name = xmlPullParser.getName();
									if ( name.equals( "sticker" ) )
									{
										GifItem gifItem = new GifItem();
										gifItem.fileName = xmlPullParser.getAttributeValue( 0 );
										// The type is parsed only when the tag has exactly two
										// attributes; otherwise the GifItem keeps its default
										// type.
										if ( xmlPullParser.getAttributeCount() == 2 )
										{
											gifItem.type = ( new Short( xmlPullParser.getAttributeValue( 1 ) ) )
													.shortValue();
										}
										stickers.add( gifItem );
									}
								}
								else if ( ( xmlPullParser.getEventType() ) == XmlPullParser.END_TAG )
								{
									// Breaking leaves the parser on </stickers>; the outer loop's
									// next() then continues, so a later <theme> tag would
									// overwrite these fields.
									if ( xmlPullParser.getName().equals( "stickers" ) )
									{
										themeInfo.stickers = stickers;
										break;
									}
								}
								else if ( ( xmlPullParser.getEventType() ) == XmlPullParser.TEXT )
								{
								}
								xmlPullParser.next();
							}
						}
					}
					else if ( ( xmlPullParser.getEventType() ) == XmlPullParser.END_TAG )
					{
					}
					else if ( ( xmlPullParser.getEventType() ) == XmlPullParser.TEXT )
					{

					}
					xmlPullParser.next();
				}

				if ( ins != null )
				{
					ins.close();
				}
			}

			catch ( XmlPullParserException e )
			{
				e.printStackTrace();
				// A failure discards the partly filled ThemeInfo, so callers treat the folder as
				// unparsable and queue it for download.
				themeInfo = null;
			}

			catch ( IOException e )
			{
				e.printStackTrace();
				themeInfo = null;
			}

		}
		return themeInfo;
	}

	/**
	 * Runs when a mark's arrow animation ends. The mark is shown only if the theme index stored in
	 * its tag still equals themeIndex, so a mark whose animation finishes after a newer selection
	 * stays hidden. The check holds lock, as does updateItem's own visibility change.
	 */
	void showItemIfCurrent( View view )
	{
		if ( view != null )
		{
			Integer index = (Integer) view.getTag();
			LogUtil.log( LOG_TAG, "onAnimationEnd mThemeIndex:" + themeIndex + " lThemeIndex:" + index );
			synchronized ( lock )
			{
				if ( index != null && themeIndex == index )
				{
					view.setVisibility( View.VISIBLE );
				}
			}
		}
	}

	/**
	 * The arrow moves from the old center to the new one, shifted by half its width so its middle
	 * lines up with each item's center. Duration depends on distance: over half the list width
	 * gives 300 ms, over a quarter gives 200 ms, otherwise 100 ms. Example: list 800 px, centers
	 * 100 and 500, distance 400 is not over 400 but is over 200, so 200 ms. With fillAfter false
	 * the arrow returns to its layout position when done.
	 */
	private void animateMove( View view, int oldPos, int newPos )
	{
		arrowView.clearAnimation();
		LogUtil.log( LOG_TAG, " oldPos:" + oldPos + " newPos:" + newPos );
		int offset = arrowView.getWidth() / 2;
		int listwidth = themeListView.getWidth();

		int fromXDelta = oldPos - offset;
		int toXDelta = newPos - offset;
		TranslateAnimation translateAnimation = new TranslateAnimation( fromXDelta, toXDelta, 0, 0 );
		translateAnimation.setFillAfter( false );
		int distance = Math.abs( toXDelta - fromXDelta );
		int duration = 100;
		if ( distance > listwidth / 2 )
		{
			duration = 300;
		}
		else if ( distance > listwidth / 4 )
		{
			duration = 200;
		}
		translateAnimation.setDuration( duration );
		pendingView = view;
		arrowView.startAnimation( translateAnimation );
		// The listener is attached just after start; the animation runs on later frames, so its
		// end still reaches the listener, which receives the mark to reveal.
		translateAnimation.setAnimationListener( new ThemeAnimationListener( this, view ) );
	}

	/**
	 * Clearing first keeps a new animation from stacking on one still running on the same view.
	 */
	private void startItemAnimation( View v, Animation animation )
	{
		v.clearAnimation();
		v.setAnimation( animation );
		animation.start();
	}

	/**
	 * Scales about (thumbSize/2, 0), the top edge at the horizontal middle, so shrunk thumbnails
	 * stay top-aligned and centered. This matches the pivots of the show and hide animations.
	 */
	private void scaleImage( ImageView imageView, float scale )
	{
		LogUtil.log( LOG_TAG, "viewWidth:" + imageView.getWidth() + " - height:" + imageView.getHeight() );

		imageView.setScaleType( ImageView.ScaleType.MATRIX );
		Matrix mat = new Matrix();
		mat.setScale( scale, scale, thumbSize / 2, 0 );
		imageView.setImageMatrix( mat );
	}

	/**
	 * Picks the selected or normal image from the theme folder. An out-of-range index or an
	 * unusable bitmap leaves the view's previous image.
	 */
	private void loadThumbnail( ImageView imageView, int index, boolean selected )
	{
		if ( imageView != null && index >= 0 && index < themes.size() )
		{
			ThemeInfo theme = (ThemeInfo) themes.get( index );
			String filePath = ( selected ? theme.dirPath + "/" + theme.selectedImage : theme.dirPath + "/"
					+ theme.normalImage );
			LogUtil.log( LOG_TAG, " filePath:" + filePath );
			Bitmap thumbnail = loadThumbnailFile( filePath );
			if ( BitmapUtil.isAvailable( thumbnail ) )
			{
				imageView.setImageBitmap( thumbnail );
			}
		}
	}

	/**
	 * Draws the locked item from an asset instead of a theme folder, at the unselected scale; the
	 * holder changes only if the asset loads.
	 */
	void bindLockedTheme( ThemeViewHolder holder )
	{
		String filePath = "theme/dt07_lock.png";
		LogUtil.log( LOG_TAG, " filePath:" + filePath );
		Bitmap thumbnail = loadAssetThumb( filePath );
		if ( BitmapUtil.isAvailable( thumbnail ) )
		{
			holder.thumbView.setImageBitmap( thumbnail );
			holder.titleText.setText( "神秘表情" );
			holder.selectedMark.setVisibility( View.INVISIBLE );
			holder.titleText.setVisibility( View.VISIBLE );
			scaleImage( holder.thumbView, scaleFactor );
		}
	}

	/**
	 * holder is null when the item is off screen; then only its center is recorded as oldCenterX
	 * (0 left of the visible range, list width right of it), so the arrow enters from that edge.
	 * Callers restyle the old item before changing themeIndex and the new item after, because the
	 * unselected call records oldCenterX and the selected call animates from it.
	 */
	final void updateItem( ThemeViewHolder holder, int position, boolean selected, boolean animate, boolean moveIcon )
	{

		if ( holder == null )
		{
			oldCenterX = getItemCenterX( position );
			LogUtil.log( LOG_TAG, "setPosition1111:" + oldCenterX );
			return;
		}

		ImageView imageView = holder.thumbView;
		TextView textView = holder.titleText;
		ImageView mark = holder.selectedMark;

		if ( imageView == null || textView == null || mark == null )
		{
			return;
		}
		// position is a list position; it is converted to a theme index clamped to the themes
		// range.
		int lThemeIndex = toThemeIndex( position );
		loadThumbnail( imageView, lThemeIndex, selected );
		if ( selected )
		{
			textView.setVisibility( View.INVISIBLE );
			if ( moveIcon )
			{
				newCenterX = getItemCenterX( position );
				LogUtil.log( LOG_TAG, "setPosition22:" + newCenterX );
				// showItemIfCurrent reads this tag to decide whether the mark may appear when the
				// arrow arrives.
				mark.setTag( lThemeIndex );
				animateMove( mark, oldCenterX, newCenterX );
			}
			else
			{
				// Without an arrow move the mark appears at once, but only if this item is still
				// the current theme.
				synchronized ( lock )
				{
					LogUtil.log( LOG_TAG, "updateItem mThemeIndex:" + themeIndex + " lThemeIndex:" + lThemeIndex );
					if ( themeIndex == lThemeIndex )
					{
						mark.setVisibility( View.VISIBLE );
					}
				}
			}

			if ( animate )
			{
				Animation scaleAnimation = createShowAnimation();
				startItemAnimation( imageView, scaleAnimation );
			}
			// The matrix goes to full size at once; the running show animation provides the
			// visible growth.
			scaleImage( imageView, 1.0f );
		}
		else
		{
			textView.setVisibility( View.VISIBLE );
			synchronized ( lock )
			{
				// Hidden under lock so this cannot interleave with showItemIfCurrent's check and
				// show.
				mark.setVisibility( View.INVISIBLE );
			}
			if ( animate )
			{
				oldCenterX = getItemCenterX( position );
				LogUtil.log( LOG_TAG, "setPosition333:" + oldCenterX );
				Animation scaleAnimation = createHideAnimation();
				startItemAnimation( imageView, scaleAnimation );
			}
			// Paired with the hide animation: its start scale cancels this 0.75 matrix, so the
			// thumbnail shrinks smoothly.
			scaleImage( imageView, scaleFactor );
		}
	}

	/**
	 * Across every loaded theme, stickers of type 1, 2 or 4 are set to -1 when their matching flag
	 * is set. With all flags false nothing changes. The change is in memory only; themes loaded
	 * later get the same treatment in loadThemes.
	 */
	private void resetStickerStates( boolean resetOne, boolean resetTwo, boolean resetThree )
	{
		if ( resetOne || resetTwo || resetThree )
		{
			if ( themes != null )
			{
				for ( int i = 0; i < themes.size(); i++ )
				{
					ThemeInfo themeInfo = (ThemeInfo) themes.get( i );
					ArrayList stickerList = themeInfo.stickers;
					if ( stickerList != null )
					{
						for ( int j = 0; j < stickerList.size(); j++ )
						{
							GifItem gifItem = (GifItem) stickerList.get( j );
							if ( ( gifItem.type == 2 && resetTwo )
									|| ( gifItem.type == 1 && resetOne )
									|| ( gifItem.type == 4 && resetThree ) )
							{
								gifItem.type = -1;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Complete means the folder exists and holds the plist plus both images the parsed theme
	 * names.
	 */
	private boolean isThemeComplete( String dir, ThemeInfo themeInfo )
	{
		boolean isComplete = false;
		File file = new File( dir );
		if ( !file.exists() || !file.isDirectory() )
		{
			return isComplete;
		}
		String xmlFile = dir + File.separator + "sticker_a.plist";
		String normalImageFile = dir + File.separator + themeInfo.normalImage;
		String selectedImageFile = dir + File.separator + themeInfo.selectedImage;

		if ( FileUtils.fileExists( xmlFile ) && FileUtils.fileExists( normalImageFile )
				&& FileUtils.fileExists( selectedImageFile ) )
		{
			isComplete = true;
		}

		return isComplete;
	}

	/**
	 * Loads an asset and scales it to the thumbnail size. Any exception gives null, which callers
	 * screen out with BitmapUtil.isAvailable.
	 */
	private Bitmap loadAssetThumb( String config )
	{
		Bitmap bitmap = null;
		try
		{
			Bitmap filterBitmap = BitmapUtil.loadFromAssets( FaceFactoryApplication.getInstance(), config );
			float thumbSize = FaceFactoryApplication.getInstance().getResources().getDimension( R.dimen.theme_item_list_thumb_size );
			bitmap = BitmapUtil.scale( filterBitmap, thumbSize, thumbSize, false, true );
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Each call with a non-empty list starts one new thread running a ThemeDownloadTask for those
	 * paths.
	 */
	private void downloadThemes( ArrayList themePaths )
	{
		if ( themePaths != null && themePaths.size() > 0 )
		{
			ThemeDownloadTask downloadTask = new ThemeDownloadTask( this, themePaths );
			Thread thread = new Thread( downloadTask );
			thread.start();

		}
	}

	/**
	 * Gives null for an empty path, a missing file or any exception while loading or scaling.
	 */
	private Bitmap loadThumbnailFile( String filePath )
	{
		Bitmap bitmap = null;
		try
		{
			if ( !TextUtils.isEmpty( filePath ) )
			{
				File file = new File( filePath );
				if ( file.exists() )
				{
					float thumbSize = FaceFactoryApplication.getInstance().getResources()
							.getDimension( R.dimen.theme_item_list_thumb_size );
					Bitmap filterBitmap = BitmapUtil.loadBitmap( filePath );
					bitmap = BitmapUtil.scale( filterBitmap, thumbSize, thumbSize, false, true );
				}

			}
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * When not unlocked and the callback reports a transaction, one fewer built-in folder is
	 * scanned (7 becomes 6) and the locked-item handling is turned off. onCreate calls this before
	 * reloadThemes because loadThemes reads themeCount; callback is set earlier, in onAttach.
	 */
	private void removeLockedTheme()
	{
		if ( ( !isUnlocked ) )
		{
			if ( callback != null && callback.hasTransaction() )
			{
				themeCount--;
				isLocked = false;
			}

		}
	}

	private int getHeaderCount()
	{
		return themeListView != null ? themeListView.getHeaderViewsCount() : 0;
	}

	/**
	 * Shows an UnlockDialog created with argument 3.
	 */
	private void showLockDialog()
	{
		UnlockDialog dialog = UnlockDialog.newInstance( 3 );
		dialog.show( getFragmentManager(), "lockDialog" );
	}

	/**
	 * Appends built-in folders theme1 to themeN after the downloaded themes, skipping any that
	 * fail to parse. Sticker types are then reset for all three flags if the callback has a
	 * transaction, otherwise for each flag stored in SettingStore.
	 */
	private void loadThemes()
	{
		if ( themes == null )
		{
			themes = new ArrayList( 20 );
		}

		for ( int i = 0; i < themeCount; i++ )
		{
			ThemeInfo themeInfo = parseTheme( MaterialManager.stickerDir + "/theme" + ( i + 1 ) );
			if ( themeInfo != null )
			{
				themes.add( themeInfo );
			}
		}
		if ( this.callback != null && callback.hasTransaction() )
		{
			resetStickerStates( true, true, true );
		}
		else
		{
			resetStickerStates( SettingStore.getInstance().isUnlockWeixin(), SettingStore.getInstance()
					.isUnlockWeibo(), SettingStore.getInstance().isUnlockMyxj() );
		}
	}

	/**
	 * Adds the header count and does not clamp. Example: theme 2 with one header is list position
	 * 3.
	 */
	final int toListPosition( int themeIndex )
	{
		int listIndex = themeIndex;
		if ( themeListView != null )
		{
			listIndex += themeListView.getHeaderViewsCount();
			LogUtil.log( LOG_TAG, "getListViewPositionWithThemeIndex: temp:" + listIndex + " mThemeIndex:" + this.themeIndex );
		}

		return listIndex;

	}

	/**
	 * Downloaded themes are loaded before built-in ones. reloadMaterials depends on this order
	 * when it treats the first entries as the downloaded part.
	 */
	private void reloadThemes()
	{
		if ( themes == null )
		{
			themes = new ArrayList( 20 );
		}
		else
		{
			themes.clear();
		}

		loadDownloadedThemes();
		loadThemes();

	}

	/**
	 * Subtracts the header count, then clamps to 0 through size-1. Example: one header, position 0
	 * (the header) gives theme 0. With no themes loaded, position 1 gives 0, which exceeds -1, so
	 * the result is -1.
	 */
	private int toThemeIndex( int listviewPosition )
	{
		int themeIndex = listviewPosition;
		if ( themeListView != null )
		{
			themeIndex -= themeListView.getHeaderViewsCount();
		}
		if ( themeIndex < 0 )
		{
			themeIndex = 0;
		}
		else if ( themes != null && themeIndex > themes.size() - 1 )
		{
			themeIndex = themes.size() - 1;
		}

		return themeIndex;

	}

	/**
	 * Each path that parses and is complete is appended to themes. Paths that fail to parse or
	 * lack files are removed from materialInfos after the loop, which keeps indices steady during
	 * iteration, and are then passed to downloadThemes.
	 */
	private void loadDownloadedThemes()
	{
		if ( themes == null )
		{
			themes = new ArrayList( 20 );
		}
		ArrayList incompleteThemes = new ArrayList();
		if ( materialInfos != null && materialInfos.size() > 0 )
		{
			for ( int i = 0; i < materialInfos.size(); i++ )
			{

				String materialInfo = (String) materialInfos.get( i );
				ThemeInfo themeInfo = parseTheme( materialInfo );
				if ( themeInfo != null )
				{
					boolean isComplete = isThemeComplete( materialInfo, themeInfo );
					if ( !isComplete )
					{
						incompleteThemes.add( materialInfo );
					}
					else
					{
						themes.add( themeInfo );
					}
				}
				else
				{
					incompleteThemes.add( materialInfo );
				}
			}
		}
		if ( materialInfos != null )
		{
			for ( int i = 0; i < incompleteThemes.size(); i++ )
			{
				if ( materialInfos.contains( incompleteThemes.get( i ) ) )
				{
					materialInfos.remove( incompleteThemes.get( i ) );
				}
			}
		}
		downloadThemes( incompleteThemes );
	}

	/**
	 * Returns the holder only for a visible position; the child index is relative to the first
	 * visible position.
	 */
	private ThemeViewHolder getChildViewAt( int index )
	{
		ThemeViewHolder viewHolder = null;

		int first = themeListView.getFirstVisiblePosition();
		int last = themeListView.getLastVisiblePosition();

		if ( index >= first && index <= last )
		{
			View view = themeListView.getChildAt( index - first );
			if ( view != null )
			{
				viewHolder = (ThemeViewHolder) view.getTag();
			}
		}

		return viewHolder;

	}

	/**
	 * Turning off the list's own state saving leaves restoration to themeIndex, saved in
	 * onSaveInstanceState. notifyThemeChanged then reports the initial selection to the callback.
	 */
	private void setupList()
	{
		themeListView.setAdapter( adapter );
		themeListView.setSaveEnabled( false );
		notifyThemeChanged();
		themeListView.setOnScrollListener( new ThemeScrollListener( this ) );
	}

	/**
	 * The center comes from the child's hit rect, which is in the list's coordinates, so it
	 * matches the arrow's translation space.
	 */
	private int getItemCenterX( int tempPosition )
	{
		int rectCenterX = 0;
		int first = themeListView.getFirstVisiblePosition();
		int last = themeListView.getLastVisiblePosition();
		if ( tempPosition < first )
		{
			// 如果索引小于第一个可见项, 那么返回中心点0
		}
		else if ( tempPosition > last )
		{
			// 如果索引大于最后一个可见项, 那么返回中心点坐标为整个列表的宽度
			rectCenterX = themeListView.getWidth();
		}
		else
		{
			View view = themeListView.getChildAt( tempPosition - first );
			if ( view != null )
			{
				Rect rect = new Rect();
				view.getHitRect( rect );
				rectCenterX = rect.centerX();
				LogUtil.log( LOG_TAG, " rectCenter:" + rectCenterX );
			}
		}
		return rectCenterX;
	}

	/**
	 * Scales from 0.75 to 1.0 over 200 ms about the top middle. With the matrix at 1.0, the
	 * thumbnail appears to grow from 0.75 to full size.
	 */
	private ScaleAnimation createShowAnimation()
	{
		float fromX = scaleFactor;
		float toX = 1.0f;
		float fromY = scaleFactor;
		float toY = 1.0f;

		ScaleAnimation animation = new ScaleAnimation( fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.0f );
		animation.setFillAfter( false );
		animation.setDuration( 200 );
		return animation;
	}

	/**
	 * Starts at 1/0.75, about 1.333. With the matrix at 0.75 the product starts at 1.0, so the
	 * thumbnail shrinks from full size to 0.75 without a jump.
	 */
	private ScaleAnimation createHideAnimation()
	{
		float fromX = 1.0f / scaleFactor;
		float toX = 1.0f;
		float fromY = 1.0f / scaleFactor;
		float toY = 1.0f;

		ScaleAnimation animation = new ScaleAnimation( fromX, toX, fromY, toY, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.0f );
		animation.setFillAfter( false );
		animation.setDuration( 200 );
		return animation;
	}

	private void setItemClickListener()
	{
		themeListView.setOnItemClickListener( this );
	}

	/**
	 * Example: a restored index of 5 with only 3 themes loaded becomes 0; an empty list also
	 * leaves 0.
	 */
	private void clampThemeIndex()
	{
		if ( themeIndex < 0 || themeIndex >= themes.size() )
		{
			themeIndex = 0; // 默认选择第一个
		}
	}

	private void notifyThemeChanged()
	{
		if ( callback != null )
		{
			callback.onThemeSelected( themeIndex );
		}
	}

	/**
	 * Empty; handleUnlockType routes type 3 here.
	 */
	private void reserved()
	{
	}

	// 微博解锁
	private void applyUnlockTypeTwo()
	{
		// Persists the flag, then resets type-2 stickers in the loaded themes so the change takes
		// effect without reloading.
		SettingStore.getInstance().setUnlockWeibo( true );
		resetStickerStates( false, true, false );

	}

	// 微信解锁
	private void applyUnlockTypeOne()
	{
		// Persists the flag, then resets type-1 stickers in the loaded themes.
		SettingStore.getInstance().setUnlockWeixin( true );
		resetStickerStates( true, false, false );
	}

	// myxj解锁
	private void applyUnlockTypeThree()
	{
		// Persists the flag, then resets type-4 stickers in the loaded themes.
		SettingStore.getInstance().setUnlockMyxj( true );
		resetStickerStates( false, false, true );
	}

	/**
	 * Records an event and opens the materials center; recommendId is sent once and cleared so
	 * later opens do not repeat it.
	 */
	final void openMaterialsCenter()
	{
		StatisticsReporter.recordEvent( "222013" );
		Intent intent = new Intent( getActivity(), MaterialsThemeActivity.class );
		if ( recommendId > 0 )
		{
			intent.putExtra( "recommendId", recommendId );
			recommendId = 0;
		}
		startActivity( intent );
	}

	/**
	 * Added only when there is no header yet. The header shifts every theme's list position by
	 * one, which toListPosition and toThemeIndex account for.
	 */
	private void addStoreCenterHeader()
	{
		if ( themeListView != null && themeListView.getHeaderViewsCount() <= 0 )
		{
			View myView = getActivity().getLayoutInflater().inflate( R.layout.material_store_center_item, null );
			themeListView.addHeaderView( myView );
			storeCenterGif = (ImageView) myView.findViewById( R.id.material_store_center_gif );
			storeCenterGif.setImageResource( R.drawable.material_bg_store_center );
			storeCenterText = (TextView) myView.findViewById( R.id.material_store_center__text );
			myView.setOnClickListener( new StoreCenterClickListener( this ) );
		}
	}

	/**
	 * Does nothing until the header views exist. Any unfinished task is cancelled before a new
	 * ThemeLoadTask starts.
	 */
	private void startLoadingTask()
	{
		if ( this.storeCenterGif == null || this.storeCenterText == null )
		{
			return;
		}
		this.cancelLoadTask();
		this.loadTask = new ThemeLoadTask( this );
		this.loadTask.execute();
	}

	private void cancelLoadTask()
	{
		recommendId = 0;
		if ( this.loadTask != null && !this.loadTask.isFinished() )
		{
			this.loadTask.cancel( true );
		}
	}

	public int getThemeIndex()
	{
		return themeIndex;
	}

	/**
	 * When the last theme counts as locked and skipping is requested, it is left out of the count.
	 * Example: 8 themes gives 7, while 1 theme gives 0.
	 */
	public int getThemeCount( boolean skipLockedTheme )
	{
		int count = 0;

		if ( themes != null )
		{
			if ( isLocked && !isUnlocked && skipLockedTheme )
			{
				int last = themes.size() - 1;
				if ( last > 0 )
				{
					count = last;
				}
			}
			else
			{
				count = themes.size();
			}
		}

		return count;
	}

	/**
	 * Maps each sticker's position to its type. An out-of-range index returns null; a theme
	 * without stickers gives an empty array.
	 */
	public SparseIntArray getStickerTypes( int themeIndex )
	{
		SparseIntArray typeArray = null;
		if ( themeIndex >= 0 && themeIndex < themes.size() )
		{
			ThemeInfo themeInfo = (ThemeInfo) themes.get( themeIndex );
			ArrayList stickerList = themeInfo.stickers;
			typeArray = new SparseIntArray();
			if ( stickerList != null )
			{
				for ( int i = 0; i < stickerList.size(); i++ )
				{
					typeArray.put( i, ( (GifItem) stickerList.get( i ) ).type );
				}
			}
		}
		return typeArray;
	}

	/**
	 * Clicks during a restyle, or on the already selected item, are ignored. The locked item sits
	 * at list position size-1+headers (8 themes and 1 header give 8). If SettingStore has not
	 * enabled its unlock, a dialog shows and the click ends. Otherwise it is marked unlocked in
	 * memory and settings, then selected like any other item.
	 */
	@Override
	public void onItemClick( HorizontalAdapterView parent, View view, int position, long id )
	{
		int oldIndex = toListPosition( themeIndex );
		if ( ( itemClicking || oldIndex == position ) )
		{
			return;
		}

		itemClicking = true;
		if ( isLocked && position == themes.size() - 1 + getHeaderCount() && !isUnlocked )
		{
			if ( !SettingStore.getInstance().isFujianShowUnlock() )
			{
				showLockDialog();
				itemClicking = false;
				return;
			}

			getActivity();
			ToastUtil.show( "主题包解锁成功" );

			ThemeViewHolder holder = (ThemeViewHolder) view.getTag();
			if ( holder != null )
			{
				holder.titleText.setText( "微信专享" );
			}

			SettingStore.getInstance().setUnlockFujian( true );
			isUnlocked = true;
		}

		// The old item is restyled before themeIndex changes; its unselected call records
		// oldCenterX, where the arrow starts.
		ThemeViewHolder child = getChildViewAt( oldIndex );
		updateItem( child, oldIndex, false, true, true );

		this.themeIndex = toThemeIndex( position );
		ThemeViewHolder holder = (ThemeViewHolder) view.getTag();
		updateItem( holder, position, true, true, true );
		notifyThemeChanged();
		itemClicking = false;

	}

	/**
	 * Returns 0 for a missing list, an out-of-range index or a theme without stickers.
	 */
	public int getStickerCount( int index )
	{
		if ( themes != null && index >= 0 && index < themes.size() )
		{
			ThemeInfo themeInfo = (ThemeInfo) themes.get( index );
			if ( themeInfo != null && themeInfo.stickers != null )
			{
				return themeInfo.stickers.size();
			}
		}
		return 0;
	}

	/**
	 * Matches the DAO's downloaded paths against loaded themes by folder path. Known paths keep
	 * their ThemeInfo, new complete ones are parsed and added, and incomplete ones are queued for
	 * download. On a change, built-in themes are appended, both lists are replaced, and the
	 * selection is found again by path. Example: 2 downloaded plus 7 built-in, then 3 paths with
	 * one new: 3 entries plus old entries 2 to 8 give 10 themes.
	 */
	public void reloadMaterials()
	{
		startLoadingTask();
		ArrayList downloadedMaterialPaths = MaterialsThemeDao.getDownloadedMaterialPaths( false );
		LogUtil.log( LOG_TAG,
				"material center:" + ( downloadedMaterialPaths != null ? downloadedMaterialPaths.size() : null )
						+ " curMater" + ( materialInfos != null ? materialInfos.size() : null ) );
		String selectTheme = null;
		// The selection is remembered by folder path because indices shift when themes are added
		// or removed.
		if ( themeIndex < themes.size() )
		{
			selectTheme = ( (ThemeInfo) themes.get( themeIndex ) ).dirPath;
		}
		ArrayList incompleteThemes = new ArrayList();
		ArrayList updatedThemes = new ArrayList();
		boolean isChanged = false;
		// Assumes the first materialInfos.size() entries of themes are the downloaded ones, as
		// reloadThemes orders them.
		int beforeDownloadThemeSize = materialInfos != null ? materialInfos.size() : 0;
		LogUtil.log( LOG_TAG, "material center: beforeDownloadThemeSize" + beforeDownloadThemeSize );
		if ( downloadedMaterialPaths != null )
		{
			for ( int i = 0; i < downloadedMaterialPaths.size(); i++ )
			{
				String materialInfo = (String) downloadedMaterialPaths.get( i );
				int findIndex = -1;
				for ( int j = 0; j < themes.size(); j++ )
				{
					ThemeInfo theme = (ThemeInfo) themes.get( j );
					if ( theme.dirPath.equals( materialInfo ) )
					{
						findIndex = j;
						break;
					}
				}
				LogUtil.log( LOG_TAG, "material center: materialInfo" + materialInfo + " findIndex:" + findIndex );
				if ( findIndex == -1 )
				{
					ThemeInfo themeInfo = parseTheme( materialInfo );
					if ( themeInfo != null )
					{
						boolean isComplete = isThemeComplete( materialInfo, themeInfo );
						if ( !isComplete )
						{
							incompleteThemes.add( materialInfo );

						}
						else
						{
							isChanged = true;
							updatedThemes.add( themeInfo );
						}
					}
					else
					{
						incompleteThemes.add( materialInfo );
					}
				}
				else
				{
					updatedThemes.add( themes.get( findIndex ) );

				}
			}
		}

		if ( isChanged )
		{
			isChanged = true;
		}
		else
		{
			// With no new theme, a change in count means a downloaded theme was removed.
			isChanged = beforeDownloadThemeSize != updatedThemes.size();
		}

		if ( isChanged )
		{
			// The old entries after the downloaded block are the built-in themes, kept in their
			// order.
			for ( int i = beforeDownloadThemeSize; i < themes.size(); i++ )
			{
				updatedThemes.add( themes.get( i ) );
			}
			if ( downloadedMaterialPaths != null )
			{
				for ( int i = 0; i < incompleteThemes.size(); i++ )
				{
					if ( downloadedMaterialPaths.contains( incompleteThemes.get( i ) ) )
					{
						downloadedMaterialPaths.remove( incompleteThemes.get( i ) );
					}
				}

			}
			themes = updatedThemes;
			materialInfos = downloadedMaterialPaths;
			themeIndex = 0;
			for ( int i = 0; i < themes.size(); i++ )
			{
				ThemeInfo info = (ThemeInfo) themes.get( i );
				// There is no break, so if two themes shared a path the later index would win;
				// with no match the selection stays 0.
				if ( info.dirPath.equals( selectTheme ) )
				{
					themeIndex = i;
				}
			}
			adapter.notifyDataSetChanged();
			notifyThemeChanged();

		}
		// Incomplete paths are queued for download whether or not the list changed.
		downloadThemes( incompleteThemes );

	}

	/**
	 * Returns the theme's own sticker list, so a caller's changes to it affect this theme.
	 */
	public ArrayList getStickers( int themeIndex )
	{
		if ( themes != null && themeIndex >= 0 && themeIndex < themes.size() )
		{
			ThemeInfo themeInfo = (ThemeInfo) themes.get( themeIndex );
			if ( themeInfo != null )
			{
				return themeInfo.stickers;
			}
		}
		return null;
	}

	/**
	 * Returns the theme's folder path, or null for an out-of-range index.
	 */
	public String getThemeName( int themeIndex )
	{
		if ( themes != null && themeIndex >= 0 && themeIndex < themes.size() )
		{
			ThemeInfo themeInfo = (ThemeInfo) themes.get( themeIndex );
			if ( themeInfo != null )
			{
				return themeInfo.dirPath;
			}
		}
		return null;
	}

	/**
	 * Takes a theme index, not a list position. With moveIcon false there is no arrow animation:
	 * the new mark shows at once if it matches. Positions below 2 scroll to the start so the
	 * header stays visible; others scroll to the item.
	 */
	public void selectTheme( int themeIndex )
	{
		ThemeViewHolder holder;
		if ( themeListView != null )
		{
			LogUtil.log( LOG_TAG, "themeIndex:" + themeIndex + " getListViewHeaderCount"
					+ ThemeListFragment.this.getHeaderCount() );
			int oldIndex = toListPosition( this.themeIndex );

			int listViewPostion = themeIndex + getHeaderCount();
			holder = getChildViewAt( oldIndex );
			updateItem( holder, oldIndex, false, true, false );
			this.themeIndex = themeIndex;
			holder = getChildViewAt( listViewPostion );
			updateItem( holder, listViewPostion, true, true, false );
			if ( listViewPostion < 2 )
			{
				themeListView.setSelection( 0 );
			}
			else
			{
				themeListView.setSelection( listViewPostion );
			}
		}
	}

	/**
	 * Types 1, 2 and 4 persist a flag and reset the matching sticker types; type 3 and unknown
	 * values change nothing.
	 */
	public void handleUnlockType( int type )
	{
		switch ( type )
		{
		case 1:
			applyUnlockTypeOne();
			break;
		case 2:
			applyUnlockTypeTwo();
			break;
		case 3:
			reserved();
			break;
		case 4:
			applyUnlockTypeThree();
			break;
		}

	}

	/**
	 * callback stays null unless the activity implements ThemeCallback, and every callback use
	 * checks for null.
	 */
	@Override
	public void onAttach( Activity activity )
	{
		super.onAttach( activity );
		if ( activity instanceof ThemeCallback )
		{
			callback = (ThemeCallback) activity;
		}

	}

	/**
	 * Order matters: restore the index and paths, read thumbSize and the unlock flag, adjust
	 * themeCount, load themes, then clamp the index against what actually loaded.
	 */
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		if ( savedInstanceState != null )
		{
			LogUtil.log( LOG_TAG, "isRestore fragment!!!!" );
			themeIndex = savedInstanceState.getInt( SAVE_KEY_FILTER_INDEX, 0 );
			materialInfos = savedInstanceState.getStringArrayList( ARG_MATERIAL_INFO );

		}
		else
		{
			themeIndex = 0;
			materialInfos = getArguments().getStringArrayList( ARG_MATERIAL_INFO );
		}
		thumbSize = getResources().getDimension( R.dimen.theme_item_list_thumb_size );
		isUnlocked = SettingStore.getInstance().isUnlockFujian();

		removeLockedTheme();

		reloadThemes();
		clampThemeIndex();

	}

	/**
	 * The header and arrow are set up before setupList, so the adapter sees the header offset and
	 * the first notification happens with views ready.
	 */
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		View v = inflater.inflate( R.layout.fragment_choose_face_theme_listview, null );
		themeListView = (HorizontalListView) v.findViewById( R.id.theme_horoziontallist );
		addStoreCenterHeader();
		arrowView = (ImageView) v.findViewById( R.id.listview_arrow );
		setItemClickListener();
		setupList();
		return v;
	}

	/**
	 * Cancels loading, detaches the adapter and empties themes; the getters then report no themes.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		this.cancelLoadTask();
		if ( themeListView != null )
		{
			themeListView.setAdapter( null );
		}
		if ( themes != null )
		{
			themes.clear();
		}
	}

	/**
	 * Re-syncs with downloaded materials each time the fragment returns, such as after the
	 * materials center closes.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		reloadMaterials();
		this.startLoadingTask();
	}

	/**
	 * Saves the selection and the pruned folder paths that onCreate restores instead of the
	 * arguments.
	 */
	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		super.onSaveInstanceState( outState );
		outState.putInt( SAVE_KEY_FILTER_INDEX, themeIndex );
		outState.putStringArrayList( ARG_MATERIAL_INFO, materialInfos );
	}

}
