/*
 * Shows the floating panel as a dialog against the left or right screen edge. It is sized from the
 * shorter screen side and holds a FloatingAdapter with the items plus a close button. Item taps
 * come back through onItemClick. A tap either starts or follows up an APK download
 * (handleDownload) or opens the item's URL (handleAction), then closes the panel through the close
 * button and reports a type-36 statistics event. Download state is read from the "__sdk_remote_dl"
 * shared preferences. Each status change is sent to the remote "sendActivation" method as
 * "{activity}|||" followed by a JSON object.
 */
package com.baidu.mobads.remote.floating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobads.remote.App2Activity;
import com.baidu.mobads.remote.ActType;
import com.baidu.mobads.remote.ApkDownloader;
import com.baidu.mobads.remote.AdSettings;
import com.baidu.mobads.remote.util.RemoteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
class FloatingDialog extends Dialog implements FloatingAdapter.OnItemClickListener {

	List<FloatingController.FloatingItem> items = new ArrayList<FloatingController.FloatingItem>();
	/**
	 * minSize is the shorter screen side in pixels. halfSize and fullSize, derived from it, are
	 * the panel's width and height.
	 */
	int minSize;
	int screenWidth;
	int screenHeight;
	float density;
	ImageButton closeButton;
	int halfSize;
	int fullSize;
	Context context;

	String source;
	String extraParams;
	
	/**
	 * context must be an Activity, since it is cast to read display metrics. Any exception leaves
	 * the dialog partly built and is ignored.
	 */
	public FloatingDialog(Context context,List<FloatingController.FloatingItem> acts,int bottom,String source,String extra,boolean onLeft,int customIconId ) {
		super(context);
		try {
			items.addAll(acts);
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			// Example: a 1080 x 1920 screen gives minSize 1080, so the panel is 540 wide and 1080
			// tall and the close button is 180 x 270.
			minSize = screenWidth>screenHeight?screenHeight:screenWidth;
			density = dm.density;
			halfSize=minSize/2;
			fullSize = minSize;
			this.context = context;
			
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			extraParams = extra;
			RelativeLayout.LayoutParams clParams = new RelativeLayout.LayoutParams(halfSize/3, fullSize/4);
			clParams.addRule(RelativeLayout.CENTER_VERTICAL);
			Drawable closedDrawable = null;
			int centerX=0;
			int clLeftMargin = 0;
			BitmapDrawable bgDrawable =null;
			
			this.source=source;
			// For source "ysld" no close icon or window background is set, and the window keeps x
			// offset 0 with the close button on the left.
			if (this.source.equals("ysld")){
				closedDrawable=null;
				bgDrawable = null;
			}
			else if (onLeft){
				bgDrawable = new BitmapDrawable(FloatingController.getInstance(context).loadImage("floating_bg_big_png"));
				if(customIconId != 0) {
					closedDrawable = context.getResources().getDrawable(customIconId);
				} else {
					closedDrawable = new BitmapDrawable(FloatingController.getInstance(context).loadImage("floating_closed_normal_png"));
				}
				// Shifts the window left by half the screen width, e.g. -540 on a 1080-wide
				// screen.
				clLeftMargin = -screenWidth/2;
			} else {
				// On the right edge the items are centred at x = halfSize, and every image is
				// mirrored through rotateBitmap.
				centerX = halfSize;
				clLeftMargin = screenWidth/2;
				if(customIconId != 0) {
					Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),customIconId);
					closedDrawable = new BitmapDrawable(rotateBitmap(iconBitmap, 180));
				} else {
					Bitmap iconBitmap = FloatingController.getInstance(context).loadImage("floating_closed_normal_png");
					closedDrawable = new BitmapDrawable(rotateBitmap(iconBitmap, 180));
				}
				bgDrawable = new BitmapDrawable(rotateBitmap(FloatingController.getInstance(context).loadImage("floating_bg_big_png"), 180));
				clParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}
			
			// Passes fullSize/2 and halfSize*5/8 (337 for a halfSize of 540), along with whether
			// the panel sits on the right.
			FloatingAdapter adapter = new FloatingAdapter(
					context, centerX, fullSize/2, halfSize*5/8,items,density,!onLeft, this.source);
			adapter.setOnItemClickListener(this);
			
			RelativeLayout rl = new RelativeLayout(context);
			rl.addView(adapter,new RelativeLayout.LayoutParams(halfSize, fullSize));
			closeButton = new ImageButton(context);
			closeButton.setBackgroundDrawable(closedDrawable);
			closeButton.setOnClickListener(new CloseClickListener(this));
			rl.addView(closeButton,clParams);
			
			setContentView(rl,new ViewGroup.LayoutParams(halfSize, fullSize));
			Window window = this.getWindow();
			window.setBackgroundDrawable(bgDrawable);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.x = clLeftMargin;
			// The vertical offset is bottom - screenHeight/2. Example: bottom 1500 on a 1920-tall
			// screen gives 540.
			wl.y = bottom-screenHeight/2;
			wl.width = halfSize;
			wl.height = fullSize;
			window.setAttributes(wl);
			setCancelable(true);
			setCanceledOnTouchOutside(true);
			startLoading(context);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Flips vertically first and then rotates, so for 180 degrees the result is the source
	 * mirrored left to right. Returns null if the source is null or creation fails.
	 */
	public static Bitmap rotateBitmap(Bitmap source, int angle) {
		Bitmap bm=null;
		try {
			int w = source.getWidth();  
			int h = source.getHeight();
			Matrix matrix = new Matrix();  
			matrix.postRotate(angle);
			matrix.preScale(1f, -1f);
			bm = Bitmap.createBitmap(source, 0, 0, w, h, matrix, true);
		} catch (Exception e) {
		}
		return bm;
	}

	private void startLoading(Context context){
		// Loading runs on its own thread, so the constructor returns without waiting for it.
		LoadingThread lt = new LoadingThread(this, context);
		lt.start();
	}
	
	static Set<Integer> sDownloadingIds = new HashSet<Integer>();

	/**
	 * The JSON needs an integer "act"; without it getInt throws and nothing happens. SMS, phone
	 * and mail actions open the URL directly. Others open it in the remote app's activity when
	 * that is available, and otherwise fall back to openUrl.
	 */
	public static void handleAction(Context context,String json){
		try {
			JSONObject js = new JSONObject(json);
			String url = js.optString("url", "");
			int act = js.getInt("act");
			ActType type = ActType.fromCode(act);
			
			switch (type) {
			case SMS:
			case PHONE:
			case MAIL:
				RemoteUtils.openUrl(context, url);
				break;
			default:
				if (RemoteUtils.isRemoteAvailable(context)) {
					Intent in = new Intent();
					in.setClassName(context, RemoteUtils.getAppActivityName());
					in.putExtra("remote_activity", App2Activity.class.getName());
					in.putExtra("curl", url);
					// context must be an Activity here. Its fullscreen flag and current
					// orientation are handed to the launched activity, which is started as a new
					// task.
					if ((((Activity)context).getWindow().getAttributes().flags&WindowManager.LayoutParams.FLAG_FULLSCREEN)!=WindowManager.LayoutParams.FLAG_FULLSCREEN){
						in.putExtra("isFullScreen",false);
					}
					else{
						in.putExtra("isFullScreen",true);
					}
					in.putExtra("orientation", context.getResources().getConfiguration().orientation);
					in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(in);
				}else{
					RemoteUtils.openUrl(context, url);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * The count is static, so it is shared by every dialog for the life of the process. From the
	 * eleventh item tap on, only a toast is shown.
	 */
	private static int clickCount = 0;
	
	@Override
	public void onItemClick(FloatingAdapter.ItemClick click) {
		try {
			int pos = click.position;
			FloatingController.FloatingItem fi = items.get(pos);
			clickCount++;
			if (clickCount>10){
				Toast.makeText(context, "一次不要下载太多，下次继续吧~", Toast.LENGTH_SHORT).show();
			} else{
				// Type 2 items are downloads, and fi.action is passed as the download status.
				if (fi.type ==2){
					handleDownload(fi.json,fi.pkg, fi.action);
				}else{
					handleAction(this.context, fi.json);
				}
				// Clicks the close button in code so that its listener runs as if the user had
				// tapped it.
				closeButton.performClick();
				// The item position is appended to the extra parameters, e.g. "&pos=3".
				FloatingController.getInstance(context).sendStatistics(36,fi.adId, fi.typeSrc, fi.action,source,extraParams+"&pos="+pos);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Status 1 installs the downloaded file if its path is recorded, status 2 marks the package
	 * installed, and any other value starts a new download. Each case then reports its state, with
	 * both "pkg" and "pk" set to the package.
	 */
	public void handleDownload(String packageJson,String pkg,int status){
		try {
			if (status==1){
				String path =getDownloadedPath(context,pkg);
				if (path!=null){		
					AdSettings.installApk(context, pkg, new File(path), true);
				}
				JSONObject js = new JSONObject();
				js.put("pkg", pkg);
				js.put("pk", pkg);
				js.put("iconfrom", source);
				js.put("status", "DOWNLOADED");
				RemoteUtils.invokeRemote(context, "com.baidu.mobads.patch.ExtraQuery", "sendActivation", "{activity}|||"+js.toString());

			} else if (status==2){
				AdSettings.markInstalled(context, pkg);
				JSONObject js = new JSONObject();
				js.put("pkg", pkg);
				js.put("pk", pkg);
				js.put("iconfrom", source);
				js.put("status", "INSTALLED");
				RemoteUtils.invokeRemote(context, "com.baidu.mobads.patch.ExtraQuery", "sendActivation", "{activity}|||"+js.toString());
				
			} else {
				//start download
				JSONObject js = new JSONObject(packageJson);
				
				// A missing "url" becomes an empty string, and a missing "tit" falls back to a
				// fixed display name.
				String downloadurl = js.optString("url", "");
				String displayName = js.optString("tit", "应用下载");
				new ApkDownloader(context, downloadurl, displayName,pkg,packageJson);
				JSONObject p = new JSONObject();
				p.put("appsec", AdSettings.getAppSecret(context));
				p.put("appsid", AdSettings.getAppId(context));
				p.put("pack", AdSettings.getPackName(context));
				// Fields are copied from packageJson with defaults: -1 for adid, false for
				// autoOpen, and empty strings otherwise. App ids, the controller version and the
				// serial number are added.
				p.put("adid", js.optInt("adid", -1));
				p.put("pkg", js.optString("pk", ""));
				p.put("pk", js.optString("pk", ""));
				p.put("qk", js.optString("qk", ""));
				p.put("autoOpen", js.optBoolean("autoOpen", false));
				p.put("url2", js.optString("url2", ""));
				p.put("exp_id", js.optString("exp_id", ""));
				p.put("exp2", js.optString("exp2", ""));
				p.put("v", FloatingController.getInstance(context).version);
				p.put("sn", FloatingController.getInstance(context).serialNumber);
				p.put("iconfrom", source);
				RemoteUtils.invokeRemote(context, "com.baidu.mobads.patch.ExtraQuery", "sendActivation", "{activity}|||"+p.toString());
			}
 			
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the "pkgs" JSON, which is keyed by package name. A missing package makes get throw and
	 * an empty "name" is skipped; both give null. Otherwise the path is the download dir, then
	 * "/bddownload/", then the stored name.
	 */
	public String getDownloadedPath(Context context,String pkg){
		try {
			// The preferences come from the dialog's own context, while the directory comes from
			// the context argument.
			SharedPreferences sp =this.context.getSharedPreferences("__sdk_remote_dl",Context.MODE_PRIVATE);
			JSONObject packs= new JSONObject(sp.getString("pkgs", "{}"));
			JSONObject pack =(JSONObject)packs.get(pkg);
			if (pack!=null){
				String pname= pack.optString("name", "");
				if (!pname.equals("")){
					return AdSettings.getDownloadDir(context).getAbsolutePath()+"/bddownload/"+pname;
				}
			}
		} catch (Exception e) {
		}
		return null;
	}
	
	@Override
	public void dismiss() {
		super.dismiss();
	}
}
