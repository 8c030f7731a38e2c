/*
 * Runs a QR-code scan screen: it wraps a layout view, opens the camera, and feeds preview frames
 * into a ZBar ImageScanner, or scans an image the user picks from the gallery instead. Decoded QR
 * text goes to the NetManager school lookup; on success it starts SchoolJoinActivity with the text
 * as "school_domain" and finishes the activity. The AtomicBoolean bTwoCodeScann is the shared
 * gate: it is set while a frame or result is being handled and cleared when nothing was found or a
 * dialog is dismissed. The host must forward onResume, onPause, onStop and onActivityResult;
 * onResume opens the camera and starts a timer that drives autofocus.
 */
package com.gensee.ui.join;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gensee.entity.BaseEntity;
import com.gensee.net.NetManager;
import com.gensee.ui.BaseActivity;
import com.gensee.utils.CameraPreview;
import com.gensee.utils.DisplayUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.wentao.R;

import java.io.FileNotFoundException;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * Every helper reaches the screen through getActivity(), so the wrapped view's context must be a
 * BaseActivity.
 */
public class ScanHolder implements View.OnClickListener {
    private final View view;
    private FrameLayout flPreview;
    private ImageView ivBack;
    private ImageView ivPhoto;
    private ImageView ivFlash;
    private ImageView ivScan;

    /**
     * One scanner serves both live frames and gallery images; its results are read right after
     * each scanImage call.
     */
    private ImageScanner scanner;
    /**
     * The preview size actually applied to the camera; previewCb ignores frames while it is null.
     */
    private Camera.Size size;
    private Timer scanTimer;
    private Camera mCamera = null;
    private CameraPreview mPreview;
    /**
     * True while mPreview is attached to flPreview; onPause checks it so the preview view is
     * removed only once.
     */
    private boolean previewing = true;
    private boolean bFlashOpen = false;

    /**
     * Only the back, photo and flash icons get click handling; ivScan is used only for its bounds,
     * which set the scan crop area.
     */
    public ScanHolder(View view) {
        this.view = view;
        ivBack = (ImageView) view.findViewById(R.id.scan_back_iv);
        ivBack.setOnClickListener(this);
        ivPhoto = (ImageView) view.findViewById(R.id.scan_photo_iv);
        ivPhoto.setOnClickListener(this);
        ivFlash = (ImageView) view.findViewById(R.id.scan_flash_iv);
        ivFlash.setOnClickListener(this);
        ivScan = (ImageView) view.findViewById(R.id.scan_iv);
        flPreview = (FrameLayout) view.findViewById(R.id.cameraPreview);
        initScan();
    }

    /**
     * The cast throws ClassCastException if the view was inflated with any other context.
     */
    protected BaseActivity getActivity() {
        return (BaseActivity) view.getContext();
    }

    protected String getString(int resId) {
        return getActivity().getResources().getString(resId);
    }

    /**
     * Closes the gate before anything else so later frames cannot start a second lookup. On the UI
     * thread it either shows an offline dialog, whose button reopens the gate, or shows progress
     * and calls the two-argument overload.
     */
    private void parseScanMessage(final String msg) {
        bTwoCodeScann.set(true);
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!GenseeUtils.isNetEnable(getActivity())) {
                        getActivity().showDialog("", getString(R.string.gs_net_disconnect), getString(R.string.gs_i_known), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                bTwoCodeScann.set(false);
                            }
                        });
                        return;
                    }
                    getActivity().showProgressDialog(null);
                    parseScanMessage(msg, true);
                }
            });
        }
    }

    /**
     * The lookup result decides the outcome: success leaves the screen for SchoolJoinActivity; a
     * rejected response or a connection error shows a dialog whose dismissal reopens the gate.
     */
    public void parseScanMessage(String sMessage, boolean fromScan) {
        final String sCompanyDomain = sMessage;

        GenseeLog.i("ScanHolder", "QR code Message:" + sMessage);
        NetManager.getIns().getServerSchoolInfo(sMessage, new NetManager.IHttpCallback() {

            @Override
            public void onHttpCallback(final BaseEntity baseEntity) {
                // checkResp with false decides success; on success the gate stays closed because
                // the activity finishes.
                if (getActivity().checkResp(baseEntity, false)) {
                    Intent joinIntent = new Intent(getActivity(), SchoolJoinActivity.class);
                    joinIntent.putExtra("school_domain", sCompanyDomain.toString());
                    getActivity().startActivity(joinIntent);
                    getActivity().finish();
                    return;
                } else {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A 404 code replaces the server message with the localized
                            // invalid-school text before it is shown.
                            if (baseEntity.getCode() == 404) {
                                baseEntity.setMessage(getString(R.string.gs_invalide_school));
                            }

                            getActivity().showDialog("", baseEntity.getMessage(), getString(R.string.gs_sure_1), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    bTwoCodeScann.set(false);
                                }
                            });
                        }
                    });
                }
            }

            // errResId is a string resource id, resolved on the UI thread after the loading
            // indicator is stopped.
            @Override
            public void onConnectErr(final int errResId) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        getActivity().stopLoading();
                        getActivity().showDialog("", getString(errResId), getString(R.string.gs_sure_1), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                bTwoCodeScann.set(false);
                            }
                        });
                    }
                });

            }

        });
    }

    /**
     * Symbol type 0 applies the setting to all symbologies; a density of 1 on both axes makes ZBar
     * scan every pixel row and column.
     */
    private void initScan() {
        scanner = new ImageScanner();
        scanner.setConfig(0, Config.X_DENSITY, 1);
        scanner.setConfig(0, Config.Y_DENSITY, 1);
    }

    /** 获取相机Api9及其以上 */
    @SuppressLint("NewApi")
    @TargetApi(9)
    public static Camera getCameraInstance() {
        // Camera.open() returns null when there is no back-facing camera, so the loop then opens a
        // front-facing one. Any exception is printed and null is returned.
        Camera c = null;
        try {
            c = Camera.open();
            if (null == c) {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                int numberOfCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numberOfCameras; i++) {
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        c = Camera.open(i);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return c;
    }

    /**
     * camera启动、预览
     */
    private boolean startCameraPreview() {
        // Returns false only when no camera could be opened; an exception during setup releases
        // the camera.
        try {
            mCamera = getCameraInstance();
            if (null == mCamera) {
                // The permission check chooses between the missing-permission message and the
                // general camera-failure message.
                if (!GenseeUtils.checkPackagePermission(getActivity(), "android.permission.RECORD_VIDEO")) {
                    getActivity().showDialog(getString(R.string.package_no_camera_perssmion), getString(R.string.gs_i_known));
                } else {
                    getActivity().showDialog(getString(R.string.scan_camera_failure), getString(R.string.gs_i_known));
                }
                return false;
            }
            DisplayMetrics dMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
            Camera.Parameters parameters = mCamera.getParameters();// 获得相机参数
            List<Camera.Size> elementPictureSizes = parameters.getSupportedPreviewSizes();// 获取支持的预览尺寸
            if (elementPictureSizes != null) {
                // The preview size is picked from the supported list using the screen's pixel
                // width and height.
                Camera.Size optimalSize = GenseeUtils.getOptimalPreviewSize(elementPictureSizes, dMetrics.widthPixels, dMetrics.heightPixels);// 获取最佳相机适应尺寸
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
                mCamera.setParameters(parameters);
            }
            // Read back after setParameters so size holds the dimensions the camera really uses,
            // which previewCb needs to interpret frame bytes.
            size = mCamera.getParameters().getPreviewSize();
            // CameraPreview receives both callbacks, so frames reach previewCb and autofocus
            // results reach autoFocusCB.
            mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);
            if (null != flPreview) {
                flPreview.addView(mPreview);
            }
            previewing = true;
        } catch (Exception e) {
            stopCameraPreview();
        }
        return true;
    }

    public void onStop() {
        stopCameraPreview();
    }

    private void stopCameraPreview() {
        releaseCamera();
    }

    /**
     * 释放Camera
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Stops the autofocus timer, closes the gate so no frame is scanned, and detaches the preview
     * view; the camera itself stays open until onStop.
     */
    public void onPause() {
        if (null != scanTimer) {
            scanTimer.cancel();
            scanTimer = null;
        }
        if (!bTwoCodeScann.get()) {
            bTwoCodeScann.set(true);
        }
        if (previewing) {
            previewing = false;
            if (null != flPreview && null != mPreview) {
                flPreview.removeView(mPreview);
                mPreview = null;
            }
        }
    }

    /**
     * Reopens the camera if onStop released it; otherwise it reuses the open camera and attaches a
     * fresh preview view.
     */
    public void onResume() {
        if (mCamera == null) {
            startCameraPreview();
        } else {
            mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);
            if (null != flPreview) {
                flPreview.addView(mPreview);
            }
            previewing = true;
        }

        if (null == scanTimer) {
            scanTimer = new Timer();
            // The first autofocus runs after 1000 ms, then every 500 ms.
            scanTimer.schedule(new CameraTimerTask(), 1000, 500);
        }

        // The gate opens last, so frames are scanned only after the preview and timer are set up.
        bTwoCodeScann.set(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_back_iv:
                back();
                break;
            case R.id.scan_flash_iv:
                flash();
                break;
            case R.id.scan_photo_iv:
                photo();
                break;
        }
    }

    private void back() {
        getActivity().finish();
    }

    private void photo() {
        selectLocalDirPic();
    }

    /**
     * Switches between torch and off using bFlashOpen; nothing happens when no camera is open.
     */
    private void flash() {
        if (null != mCamera) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setFlashMode(bFlashOpen ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            bFlashOpen = !bFlashOpen;
            mCamera.setParameters(parameters);
        }
    }

    /**
     * Request code 101 must match the case handled in onActivityResult.
     */
    private void selectLocalDirPic() {
        Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
        albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        getActivity().startActivityForResult(albumIntent, 101);
    }

    /**
     * Only a RESULT_OK reply to request 101 is handled; a cancelled pick does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 101:
                    getBitmapSDCard(data);
                    break;
            }
        }
    }

    /**
     * Decodes in two passes: the first reads only the bounds, the second decodes with a sample
     * size. The stream is opened twice because the first pass consumes it. A missing file is
     * silently ignored.
     */
    private void getBitmapSDCard(Intent data) {
        Bitmap bitmap;
        Uri originalUri = data.getData();
        ContentResolver resolver = getActivity().getContentResolver();
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(resolver.openInputStream(originalUri), null, options);
            // Example: a 2000x1500 image gives ratios round(3.91)=4 and round(2.93)=3, so the
            // sample size is 3 and the bitmap decodes at about 666x500.
            options.inSampleSize = calculateInSampleSize(options, 512, 512);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeStream(resolver.openInputStream(originalUri), null, options);
            scanLocalFile(bitmap);
        } catch (FileNotFoundException e) {
        }
    }

    /**
     * Copies the bitmap into an int array, converts it to a luma plane, and scans it. It shows the
     * format-error dialog when no QR code is found, then recycles the bitmap.
     */
    private void scanLocalFile(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // One int per pixel, so the buffer holds exactly width*height 4-byte pixels.
        IntBuffer pixels = IntBuffer.allocate(width * height);

        bitmap.copyPixelsToBuffer(pixels);

        // The first width*height bytes hold luma, which is the grey plane that "Y800" reads; the
        // rest receives chroma.
        byte[] pixelData = new byte[width * height * 2];
        rgb2YCbCr420(pixelData, pixels.array(), width, height);

        Image image = new Image(width, height, "Y800");
        image.setData(pixelData);

        int result = scanner.scanImage(image);
        if (result != 0) {
            SymbolSet syms = scanner.getResults();
            boolean find = false;
            // Unlike the preview callback, each QR symbol found here starts its own lookup.
            for (Symbol sym : syms) {
                switch (sym.getType()) {
                    case Symbol.QRCODE:
                        find = true;
                        parseScanMessage(sym.getData());
                        break;
                }
            }
            if (!find) {
                showScanBitmapStyleError();
            }
        } else {
            showScanBitmapStyleError();
        }
        bitmap.recycle();
    }

    /**
     * Dismissing the dialog reopens the gate so camera scanning resumes.
     */
    private void showScanBitmapStyleError() {
        getActivity().showDialog("", getString(R.string.scan_tip_error), getString(R.string.gs_i_known), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
                bTwoCodeScann.set(false);
            }
        });
    }

    /**
     * Converts each pixel to BT.601 studio-range YUV using integer math. Luma fills the first
     * frameSize bytes. Chroma is interleaved as U then V at (j>>1)*width + (i&~1), so each 2x2
     * block shares one pair and later pixels overwrite earlier ones.
     */
    private void rgb2YCbCr420(byte[] pYCbCr, int[] pARGB, int image_width, int image_height) {
        final int frameSize = image_width * image_height;
        for (int j = 0; j < image_height; j++) {
            for (int i = 0; i < image_width; i++) {
                // Red is taken from the low byte and blue from bits 16–23 of each int.
                int R = (pARGB[j * image_width + i] & 0x00ffffff) & 0xff;
                int G = ((pARGB[j * image_width + i] & 0x00ffffff) >> 8) & 0xff;
                int B = ((pARGB[j * image_width + i] & 0x00ffffff) >> 16) & 0xff;

                // Example: white (255,255,255) gives ((220*255+128)>>8)+16 = 219+16 = 235, the top
                // of studio range.
                int Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                int U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                int V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                // Clamping keeps the values in byte range; Y stays at or above 16.
                Y = (Y < 16) ? 16 : ((Y > 255) ? 255 : Y);
                U = (U < 0) ? 0 : ((U > 255) ? 255 : U);
                V = (V < 0) ? 0 : ((V > 255) ? 255 : V);

                pYCbCr[j * image_width + i] = (byte) Y;
                pYCbCr[frameSize + (j >> 1) * image_width + (i & ~1) + 0] = (byte) U;
                pYCbCr[frameSize + (j >> 1) * image_width + (i & ~1) + 1] = (byte) V;
            }
        }
    }

    /**
     * Each dimension is divided by its target and rounded; the smaller ratio is used, with a
     * minimum of 1. Example: 600x400 against 512 gives round(1.17)=1 and round(0.78)=1, so the
     * result is 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth)  {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
            if (inSampleSize < 1) {
                inSampleSize = 1;
            }
        }

        return inSampleSize;
    }

    /**
     * A field initializer, so it is set before the constructor body runs, even though it is
     * declared below the methods that use it.
     */
    private AtomicBoolean bTwoCodeScann = new AtomicBoolean(false);

    /**
     * Claims the gate for each frame it processes, so frames arriving during a scan or a lookup
     * are dropped. Only the leading width*height luma bytes of the frame are meaningful as Y800
     * input.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (bTwoCodeScann.get()) {
                return;
            }
            if (size == null) {
                return;
            }

            bTwoCodeScann.set(true);
            int previewWidth = size.width;
            int previewHeight = size.height;

            int orientation = DisplayUtils.getScreenOrientation(getActivity());
            boolean isPortrait = orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            Rect rect = null;
            if (isPortrait) {
                // In portrait the frame is rotated below, so the crop is computed against the
                // swapped dimensions to match the rotated image.
                rect = getFramingRectInPreview(previewHeight, previewWidth);
            } else {
                rect = getFramingRectInPreview(previewWidth, previewHeight);
            }
            if (isPortrait) {
                // Rotates the luma plane 90° clockwise: pixel (x,y) moves to row x, column
                // previewHeight-1-y. Example: with 640x480, pixel (0,0) lands at index 479, the
                // end of the first row.
                byte[] rotatedData = new byte[data.length];
                for (int y = 0; y < previewHeight; y++) {
                    for (int x = 0; x < previewWidth; x++)
                        rotatedData[x * previewHeight + previewHeight - y - 1] = data[x + y * previewWidth];
                }
                int tmp = previewWidth;
                previewWidth = previewHeight;
                previewHeight = tmp;
                data = rotatedData;
            }
            Image barcode = new Image(previewWidth, previewHeight, "Y800");
            barcode.setData(data);
            // The crop limits decoding to the area under ivScan.
            barcode.setCrop(rect.left, rect.top, rect.width(), rect.height());

            int result = scanner.scanImage(barcode);

            boolean find = false;
            if (result != 0) {
                SymbolSet syms = scanner.getResults();
                // only the first QR code found is handled
                for (Symbol sym : syms) {
                    if (sym.getType() == Symbol.QRCODE) {
                        find = true;
                        parseScanMessage(sym.getData());
                        break;
                    }
                }

            }
            // The gate reopens only when no QR code was found; otherwise the lookup keeps it
            // closed until a dialog is dismissed or the activity finishes.
            if (!find) {
                bTwoCodeScann.set(false);
            }
        }
    };

    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };

    /**
     * Runs on the Timer thread; any exception from autoFocus, such as when the camera is null or
     * released, is swallowed.
     */
    class CameraTimerTask extends TimerTask {
        @Override
        public void run() {
            try {
                mCamera.autoFocus(autoFocusCB);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Scales ivScan's parent-relative bounds from screen pixels to camera pixels, multiplying
     * before dividing to keep integer precision. Example: with a 1080-wide screen and a 480-wide
     * image, left 180 becomes 180*480/1080 = 80. Returns null if the screen resolution is unknown.
     */
    public synchronized Rect getFramingRectInPreview(int width, int height) {
        Rect rect = new Rect(ivScan.getLeft(), ivScan.getTop(), ivScan.getRight(), ivScan.getBottom());

        Point screenResolution = DisplayUtils.getScreenResolution(getActivity());
        Point cameraResolution = new Point(width, height);

        if (null == screenResolution) {
            return null;
        }
        rect.left = rect.left * cameraResolution.x / screenResolution.x;
        rect.right = rect.right * cameraResolution.x / screenResolution.x;
        rect.top = rect.top * cameraResolution.y / screenResolution.y;
        rect.bottom = rect.bottom * cameraResolution.y / screenResolution.y;

        return rect;
    }

    static {
        // Loads the native iconv library when the class loads, before any ZBar scan can run.
        System.loadLibrary("iconv");
    }

    /**
     * Always dismisses the progress dialog. An empty domain shows the scan-format error, and an
     * empty number shows the loading error; both dialogs reopen the gate when dismissed, and
     * otherwise nothing further is shown.
     */
    public void scanParse(final String message, final String domain, final String number) {
        if (null != getActivity()) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    getActivity().dismissProgressDialog();
                    if ("".equals(domain)) {
                        showScanBitmapStyleError();
                        return;
                    }
                    if ("".equals(number)) {
                        getActivity().showDialog("", getString(R.string.number_loading_error), getString(R.string.gs_i_known), new DialogInterface.OnClickListener() {


                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                bTwoCodeScann.set(false);
                            }
                        });
                        return;
                    }
                }
            });
        }
    }

}
