/*
 * Draws a fixed-size contact-card poster from an ECardDetail, shows it in an ImageView, and lets
 * the user save it as a JPEG and then share it. onCreate gets the detail from ECardRepository,
 * either cached or fetched. loadCardImages stores it and starts async loads for the QR code and
 * cover picture. Each finished load, plus onActivityCreated, sends MSG_UPDATE_IMAGE through the
 * handler, and onMessage redraws the whole card with whatever bitmaps are present at that moment.
 * The saved flag and saved file path outlive recreation through onSaveInstanceState and
 * restoreState, and the three tip icons live only between onCreateView and onDestroyView.
 */
package com.pririto.custom.ecard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.pririto.custom.account.Account;
import com.pririto.custom.activity.ShareDialogFragment;
import com.pririto.custom.bean.BaseActivity;
import com.pririto.custom.bean.BaseFragment;
import com.pririto.custom.bean.WeakHandler;
import com.pririto.custom.server.LoadCallback;
import com.pririto.custom.util.BitmapUtils;
import com.pririto.custom.util.MoneyFormatter;
import com.pririto.custom.util.ImageLoader;
import com.pririto.liuying.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.List;

public class ECardQrFragment extends BaseFragment {
	private static final String TAG = "m0";

	/**
	 * Has no members. onAttach keeps the context as host only if it implements this, and the fetch
	 * callback uses host only when it is also a BaseActivity.
	 */
	public interface ShareHost {
	}

	/**
	 * The same keys are read from saved state or, on first creation, from the fragment arguments,
	 * because onCreate falls back to getArguments().
	 */
	private static final String SAVE_STATE_KEY = "EXTRA_SAVE_STATE";
	private static final String SAVE_FILE_KEY = "EXTRA_SAVE_FILE";

	private static final int MSG_UPDATE_IMAGE = 1;

	private ShareHost host;
	/**
	 * Every redraw request is sent as MSG_UPDATE_IMAGE through this handler, including those from
	 * image-load callbacks.
	 */
	private final WeakHandler handler = new WeakHandler(this);

	private String accountId;

	private ImageView qrImageView;
	private TextView shareButton;

	/**
	 * logoBitmap receives the bitmap loaded from getWxQrCode, and updateCardImage passes it to
	 * drawCard as the qrCode argument.
	 */
	private Bitmap avatarBitmap,logoBitmap;
	private Bitmap phoneIcon,weixinIcon,addressIcon;

	private ECardDetail cardInfo;
	/**
	 * This is the last drawn poster, and it is the bitmap that saveImage writes.
	 */
	private Bitmap cardBitmap;
	/**
	 * saved becomes true only in onScanCompleted, after the media scan finishes, not when the file
	 * is written.
	 */
	private boolean saved;
	private String savedFilePath;

	public ECardQrFragment() {
		// Required empty public constructor
	}

	/**
	 * Both the view and cardInfo must exist. Each call draws a new bitmap from scratch, so calling
	 * it again as images arrive fills in pieces that were skipped earlier because their bitmap was
	 * still null.
	 */
	private void updateCardImage() {
		if (null == qrImageView) {
			return;
		}

		if (null == cardInfo) {
			return;
		}

		cardBitmap = drawCard(cardInfo,avatarBitmap,logoBitmap,phoneIcon,weixinIcon,addressIcon);

		if (null == cardBitmap || cardBitmap.isRecycled()) {
			return;
		}

		qrImageView.setImageBitmap(cardBitmap);
	}

	/**
	 * Uses absolute pixel positions on a 1162x1242 canvas. Each bitmap is drawn only if it is
	 * non-null and not recycled, scaled from its full size into its destination rect. Each text
	 * top is given as a y value, and the baseline is that y minus the font ascent, which is
	 * negative. For example, if ascent were -74 at size 80, the name at top 34 would sit on
	 * baseline 108.
	 */
	private static Bitmap drawCard(ECardDetail info,Bitmap avatar, Bitmap qrCode,Bitmap phoneIcon,Bitmap weixinIcon,Bitmap addressIcon) {
		final int imageWidth = 1162;
		final int imageHeight = 1242;
		Bitmap result = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);

		String text;

		final String name = info.getContactField("name");
		final String jobTitle = info.getContactField("jobtitle");
		final String company = info.getContactField("company");
		final String phone = info.getContactField("phone");
		final String weixin = info.getContactField("weixin");
		final String address = info.getContactField("addr");

		canvas.drawColor(Color.parseColor("#ffffff"));

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Paint paint1 = new TextPaint(Paint.ANTI_ALIAS_FLAG
				| Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		Paint paintL = new Paint();
		paintL.setColor(Color.RED);
		paintL.setStyle(Paint.Style.STROKE);

		Rect srcRect = new Rect();
		Rect destRect = new Rect();

		// getFontMetrics reflects the current text size, so metrics are captured for sizes 80, 50
		// and 48 up front. Each later setTextSize must match the metrics used with it.
		paint1.setTextSize(80);
		Paint.FontMetrics fontMetrics1 = paint1.getFontMetrics();
		paint1.setTextSize(50);
		Paint.FontMetrics fontMetrics2 = paint1.getFontMetrics();
		paint1.setTextSize(48);
		Paint.FontMetrics fontMetrics3 = paint1.getFontMetrics();

		paint1.setColor(Color.WHITE);

		// Draws a white header panel 700 px tall with a faint shadow. The shadow is cleared right
		// after so that later text is drawn without it.
		paint1.setShadowLayer(10, 0, 0, Color.parseColor("#18000000"));
		destRect.set(0, 0, imageWidth, 700);
		canvas.drawRect(destRect, paint1);
		paint1.clearShadowLayer();

		// avatar
		if (null != avatar && !avatar.isRecycled()) {
			srcRect.set(0, 0, avatar.getWidth(), avatar.getHeight());
			// The avatar is a 260x260 square at (34,34), and the name column starts at x 328, just
			// right of it.
			destRect.set(34, 34, 294, 34 + 260);
			canvas.drawBitmap(avatar, srcRect, destRect, paint);
		}

		// qr code
		if (null != qrCode && !qrCode.isRecycled()) {
			srcRect.set(0, 0, qrCode.getWidth(), qrCode.getHeight());
			// The right edge is 1162-44-774 = 344 and the bottom is 1242-147 = 1095, giving a
			// 300x300 square at (44,795).
			destRect.set(44, 795, imageWidth - 44 - 774, 1242 - 147);
			canvas.drawBitmap(qrCode, srcRect, destRect, paint);
		}

		// phone icon
		if (null != phoneIcon && !phoneIcon.isRecycled()) {
			srcRect.set(0, 0, phoneIcon.getWidth(), phoneIcon.getHeight());
			// The icons are 60x60 at x 44 on rows 350, 450 and 550, which are the same tops used
			// for the phone, weixin and address text.
			destRect.set(44, 350, 104, 350+60);
			canvas.drawBitmap(phoneIcon, srcRect, destRect, paint);
		}

		// weixin icon
		if (null != weixinIcon && !weixinIcon.isRecycled()) {
			srcRect.set(0, 0, weixinIcon.getWidth(), weixinIcon.getHeight());
			destRect.set(44, 450, 104, 450+60);
			canvas.drawBitmap(weixinIcon, srcRect, destRect, paint);
		}

		// address icon
		if (null != addressIcon && !addressIcon.isRecycled()) {
			srcRect.set(0, 0, addressIcon.getWidth(), addressIcon.getHeight());
			destRect.set(44, 550, 104, 550+60);
			canvas.drawBitmap(addressIcon, srcRect, destRect, paint);
		}

		// breakText writes the measured width into this array, but the value is not read
		// afterwards.
		float[] measuredWidth = new float[] { 0f };

		// name
		if (!TextUtils.isEmpty(name)) {
			paint1.setColor(Color.parseColor("#232323"));
			paint1.setTextSize(80);
			float textHeight = fontMetrics1.descent;
			final int length = name.length();
			// breakText measuring forwards returns how many characters fit in 800 px. Characters
			// past that are cut with no ellipsis, so a long name is simply truncated.
			canvas.drawText(name, 0, paint1.breakText(name, 0, length, true, 800f, measuredWidth), 328, 34 - (fontMetrics1.ascent), paint1);
		}

		// jobTitle + company
		if (!TextUtils.isEmpty(jobTitle)) {
			paint1.setColor(Color.parseColor("#888888"));
			paint1.setTextSize(50);
			float textHeight = fontMetrics2.descent;
			final int length = jobTitle.length();
			canvas.drawText(jobTitle, 0, paint1.breakText(jobTitle, 0, length, true, 800f, measuredWidth), 328, 150 - (fontMetrics2.ascent), paint1);
		}
		if (!TextUtils.isEmpty(company)) {
			paint1.setColor(Color.parseColor("#333333"));
			paint1.setTextSize(48);
			float textHeight = fontMetrics3.descent;
			final int length = company.length();
			canvas.drawText(company, 0, paint1.breakText(company, 0, length, true, 800f, measuredWidth), 328, 247 - (fontMetrics3.ascent), paint1);
		}

		// phone + weixin + address
		if (!TextUtils.isEmpty(phone))
		{
			paint1.setColor(Color.parseColor("#333333"));
			paint1.setTextSize(48);
			float textHeight = fontMetrics3.descent;
			final int length = phone.length();

			// Starting at x 137 with a 990 px limit keeps text inside the canvas, since 137+990 =
			// 1127, which is less than 1162.
			canvas.drawText(phone, 0, paint1.breakText(phone, 0, length, true, 990f, measuredWidth), 137, 350 - (fontMetrics3.ascent), paint1);
		}

		if (!TextUtils.isEmpty(weixin))
		{
			paint1.setColor(Color.parseColor("#333333"));
			paint1.setTextSize(48);
			float textHeight = fontMetrics3.descent;
			final int length = weixin.length();

			canvas.drawText(weixin, 0, paint1.breakText(weixin, 0, length, true, 990f, measuredWidth), 137, 450 - (fontMetrics3.ascent), paint1);
		}

		if (!TextUtils.isEmpty(address))
		{
			paint1.setColor(Color.parseColor("#333333"));
			paint1.setTextSize(48);
			float textHeight = fontMetrics3.descent;
			final int length = address.length();
			int start = 0;
			// The first line gets as many characters as fit in 990 px. If any remain, a second
			// breakText from that point fills a line at top 600. Anything beyond two lines is
			// dropped. For example, if 60 characters give count 30 and then 22, characters 52 to
			// 59 are never drawn.
			int count = paint1.breakText(address, start, length, true, 990f, measuredWidth);
			canvas.drawText(address, 0, count, 137, 550 - (fontMetrics3.ascent), paint1);
			// the rest of the address goes on a second line
			if (count != length) {
				start = count;
				count = paint1.breakText(address, start, length, true, 990f, measuredWidth);
				// This drawText takes start and end indexes, not a count, which is why the end is
				// start+count.
				canvas.drawText(address, start, start+count, 137, 600 - (fontMetrics3.ascent), paint1);

			}

		}

		paint1.setColor(Color.parseColor("#7B80E5"));
		paint1.setTextSize(48);
		text = "长按识别小程序码查看我的名片";
		// Both footer lines start at x 388, right of the QR square that ends at 344, with tops at
		// 877 and 967.
		canvas.drawText(text, 388, 877 - (fontMetrics3.ascent), paint1);

		paint1.setColor(Color.parseColor("#333333"));
		paint1.setTextSize(48);
		text = "使用 “名片设计宝” 收藏名片";
		canvas.drawText(text, 388, 967 - (fontMetrics3.ascent), paint1);


		return result;
	}

	/**
	 * A null bundle means there is no prior state, so saved stays false and savedFilePath stays
	 * null.
	 */
	private void restoreState(Bundle savedState) {
		if (null == savedState) {
			return;
		}
		this.saved = savedState.getBoolean(SAVE_STATE_KEY);
		this.savedFilePath = savedState.getString(SAVE_FILE_KEY);
	}

	/**
	 * The first click saves the image, which also opens the share dialog. Once saved is true,
	 * clicks open the dialog directly.
	 */
	private void onShareClick(View v) {
		if (this.saved) {
			showShareDialog();
		} else {
			saveImage();
		}
	}

	private void shareToMoments(final String message) {
		this.updateShareLabel();
		showLongToast(message);
	}

	/**
	 * The scanner callback is not assumed to run on the handler's thread. Posting moves the label
	 * update and toast onto it.
	 */
	private void onScanCompleted(final String message, String path, Uri uri) {
		saved = true;
		handler.post(() -> shareToMoments(message));
	}

	public static ECardQrFragment newInstance() {
		return new ECardQrFragment();
	}

	/**
	 * Writes cardBitmap to a new randomly named JPEG in Pictures/liuying at quality 95, then
	 * starts a media scan. savedFilePath is set before showShareDialog is called, so the dialog
	 * can open immediately, while saved flips later in onScanCompleted.
	 */
	private void saveImage()
	{
		if (null == cardBitmap || cardBitmap.isRecycled()) {
			return;
		}

		final File picDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		if (picDir == null) {
			this.showToast("无法保存!");
			return;
		}

		// Saving is refused only when storage is both unmounted and removable. Unmounted but
		// non-removable storage still goes ahead.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())
				&& Environment.isExternalStorageRemovable()) {
			this.showToast("无法保存!");
			return;
		}

		try {
			File folder;
			String fileNameNOSuffix;
			File file;

			folder = new File(picDir, "liuying");

			if (!folder.exists()) {
				folder.mkdirs();
			}
			final Context context=getContext();
			if (context==null){
				return;
			}
			// Draws a new 8-character name until no existing file has that name, so earlier
			// posters are never overwritten.
			do {
				fileNameNOSuffix = MoneyFormatter.randomString(8)
						+ ".jpg";
				file = new File(folder, fileNameNOSuffix);
			} while (file.exists());

			OutputStream fos = new BufferedOutputStream(new FileOutputStream(
					file));
			final boolean successValue = cardBitmap.compress(
					Bitmap.CompressFormat.JPEG, 95, fos);
			// close has its own try, so a close failure still lets the compress result be checked.
			try {
				fos.close();
			} catch (Exception ignored) {
				ignored.printStackTrace();
			}

			if (!successValue) {
				this.showToast("保存失败!");
				return;
			}

			savedFilePath=file.getAbsolutePath();
			final String message = "已保存至：" + file.getAbsolutePath();
			MediaScannerConnection.scanFile(context.getApplicationContext(),
					new String[]{file.getAbsolutePath()}, null, (path, uri) -> ECardQrFragment.this.onScanCompleted(message, path, uri));

			showShareDialog();

		} catch (Exception e) {
			e.printStackTrace();
			this.showToast("出错了");
		}
	}

	/**
	 * Re-checks that the file still exists, since it may have been deleted since saving. The
	 * dialog is shown on the child fragment manager so it belongs to this fragment.
	 */
	private void showShareDialog() {
		if (this.savedFilePath==null||!(new File(this.savedFilePath).exists())){
			showToast("分享图片不存在!");
			return;
		}
		FragmentManager fm = getChildFragmentManager();
		DialogFragment newFragment = ShareDialogFragment.newWechatOnlyInstance(1,savedFilePath, true);
		newFragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MyDialogStyleBottom);
		newFragment.setCancelable(true);
		newFragment.show(fm, ShareDialogFragment.class.getName());
	}

	private void loadCardImages(ECardDetail info){
		if (info==null){
			return;
		}
		// cardInfo is set before the loads start, so any redraw, including the one at the end of
		// this method, can draw the text right away.
		this.cardInfo=info;


		// load QR
		final BitmapUtils.ImageLoadingListener qrCodeLoadListener = new BitmapUtils.ImageLoadingListener() {
			@Override
			public void onLoadStart(String imageUri) {

			}
			@Override
			public void onLoadFailed(String imageUri, FailType failType) {
			}

			@Override
			public void onLoadCancelled(String imageUri) {
			}

			@Override
			public void onLoadComplete(String imageUri, Bitmap bitmap) {
				logoBitmap=bitmap;

				// Each finished load triggers a full redraw. Whichever image arrives second
				// produces the complete card.
				Message.obtain(handler, MSG_UPDATE_IMAGE).sendToTarget();
			}
		};

		ImageLoader.getInstance().loadBitmap(this,this.cardInfo.getWxQrCode(),null,qrCodeLoadListener);

		// load avatar
		final BitmapUtils.ImageLoadingListener qrCodeLoadListener2 = new BitmapUtils.ImageLoadingListener() {
			@Override
			public void onLoadStart(String imageUri) {

			}
			@Override
			public void onLoadFailed(String imageUri, FailType failType) {
			}

			@Override
			public void onLoadCancelled(String imageUri) {
			}

			@Override
			public void onLoadComplete(String imageUri, Bitmap bitmap) {
				avatarBitmap=bitmap;

				Message.obtain(handler, MSG_UPDATE_IMAGE).sendToTarget();
			}
		};

		ImageLoader.getInstance().loadBitmap(this,this.cardInfo.getCoverPic(),null,qrCodeLoadListener2);

		// Draws the text-only card at once, without waiting for either image.
		Message.obtain(handler, MSG_UPDATE_IMAGE).sendToTarget();
	}

	private void updateShareLabel() {
		if (null == this.shareButton) {
			return;
		}

		if (this.saved) {
			this.shareButton.setText("分享至朋友圈");
		} else {
			this.shareButton.setText("保存名片海报分享至朋友圈");
		}
	}

	/**
	 * Only re-reads the current user id. It does not fetch again.
	 */
	@Override
	public void onRetry() {
		accountId = Account.getCurrentUserId();
	}

	@Override
	public void onMessage(Message msg) {
		if (msg == null) {
			return;
		}
		switch (msg.what) {
			case MSG_UPDATE_IMAGE: {
				updateCardImage();
				break;
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// By this point onCreateView has set qrImageView, so a card whose data arrived earlier in
		// onCreate can now be drawn.
		Message.obtain(handler, MSG_UPDATE_IMAGE).sendToTarget();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof ShareHost) {
			this.host = (ShareHost) context;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Saved state takes priority over arguments, so the saved flag and file path survive
		// recreation.
		final Bundle savedState = savedInstanceState == null ? getArguments() : savedInstanceState;
		restoreState(savedState);

		this.accountId = Account.getCurrentUserId();

		// A cached product skips the network fetch. Otherwise the callbacks below feed
		// loadCardImages.
		ECardDetail productInfo= ECardRepository.getInstance().getProduct();
		if (null==productInfo){
			ECardRepository.getInstance().fetchProduct(accountId, new LoadCallback<ECardDetail>() {
				@Override
				public void onStart() {

				}

				@Override
				public void onError(int code, String message) {
					showToast("出错了!");
				}

				@Override
				public void onListSuccess(List<ECardDetail> list) {
					// Only the first element of a list result is used.
					if (null==list||list.isEmpty()){
						showToast("出错了!");
						return;
					}

					loadCardImages(list.get(0));
				}

				@Override
				public void onSuccess(ECardDetail data) {
					if (host instanceof BaseActivity){
						((BaseActivity)host).removeCoverOnUi();
					}
					if (null!=data){
						loadCardImages(data);
					}else{
						showToast("出错了!");
					}
				}
			});
		}else{
			loadCardImages(productInfo);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_ecard_qr, container, false);
		this.qrImageView = v.findViewById(R.id.imageView);

		this.shareButton = v.findViewById(R.id.shareButtonView);
		this.shareButton.setOnClickListener(v1 -> ECardQrFragment.this.onShareClick(v1));
		updateShareLabel();

		// The icons are decoded again each time the view is created. After onDestroyView recycles
		// them and sets them to null, drawCard just skips them.
		this.phoneIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_tip_phone);
		this.weixinIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_tip_weixin);
		this.addressIcon = BitmapFactory.decodeResource(getResources(),R.drawable.ic_tip_addr);


		return v;
	}

	@Override
	public void onDestroyView() {
		// Clearing the view references makes any MSG_UPDATE_IMAGE still pending after the view is
		// gone return early in updateCardImage.
		this.qrImageView = null;
		this.shareButton = null;
		super.onDestroyView();

		if (this.phoneIcon!=null&&!this.phoneIcon.isRecycled()){
			BitmapUtils.recycleBitmap(phoneIcon);
			phoneIcon=null;
		}
		if (this.weixinIcon!=null&&!this.weixinIcon.isRecycled()){
			BitmapUtils.recycleBitmap(weixinIcon);
			weixinIcon=null;
		}
		if (this.addressIcon!=null&&!this.addressIcon.isRecycled()){
			BitmapUtils.recycleBitmap(addressIcon);
			addressIcon=null;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		this.host = null;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These are the same two keys that restoreState reads back.
		outState.putString(SAVE_FILE_KEY, this.savedFilePath);
		outState.putBoolean(SAVE_STATE_KEY, saved);
		super.onSaveInstanceState(outState);
	}

}
