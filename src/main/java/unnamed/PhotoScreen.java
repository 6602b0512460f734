/*
 * Shows a live camera view on a form and turns one captured frame into a photo preview that can be
 * uploaded. create picks a snapshot encoding from the video.snapshot.encodings property, opens the
 * camera through appendToInput and shows the form with formType 100. Pressing OK captures through
 * buildSnapshot and captureSnapshot, frees the camera, and rebuilds the form as a preview with
 * formType 101. In the preview, upload closes the form and sends the photo.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * 照片摄影/预览窗口.
 */
public final class PhotoScreen extends GameInputForm {

    private Player player;

    private VideoControl videoControl;

    private byte format;

    private PhotoRecord photo;

    private byte imagedata[];

    public PhotoScreen() {
        super(0, "");
    }

    /**
     * 取消视频.
     */
    private final void releasePlayer()
    {
        if(videoControl != null)
            videoControl = null;
        if(player != null)
        {
            // Stop and close sit in separate try blocks so close still runs when stop throws.
            try { player.stop(); } catch (Exception e) { }
            try { player.close(); } catch (Exception e) { }
            player = null;
        }
    }

    /**
     * 播放视频.
     *
     * @param locator 摄影视频地址.
     */
    private boolean appendToInput(String locator)
    {
        try
        {
            // Margin in pixels kept around the video on every side.
            final int interval = 3;
            // Any earlier player is released first, so at most one camera player is held.
            releasePlayer();
            // 创建播放器
            player = Manager.createPlayer(locator);
            if(player == null)
            {
                return false;
            }
            player.realize();
            // 插入视频控件
            videoControl = (VideoControl)( (Controllable) player).getControl("VideoControl");
            if(videoControl == null)
            {
                return false;
            }
            // Display mode 0 is VideoControl.USE_GUI_PRIMITIVE, which returns an Item that a Form
            // can append.
            Item item = (Item)videoControl.initDisplayMode(0, null);
            append(item);
            videoControl.setDisplayLocation(interval, interval);
            videoControl.setDisplaySize(getWidth()-interval*2, getHeight() - interval*2);
            // 播放
            player.start();
            return true;
        }
        catch(Exception e)
        {
            // Any failure returns false so create can try the next locator.
            return false;
        }
    }

    /**
     * 生成图像字节流.
     *
     * @return 创建好的字节流数组.
     */
    private byte[] buildSnapshot() {
        try
        {
            String fmt = null;
            int w0 = videoControl.getSourceWidth();
            int h0 = videoControl.getSourceHeight();
            if(format == 0) {
                // 设备未提供快照编码,不生成图像.
                releasePlayer();
                return null;
            }
            else
            if(format == 1) {
                // 鉴定为JPEG格式,强制修改分辨率
                int width = 216;
                int height = 288;
                // The portrait size 216x288 is swapped when the source is wider than tall, then
                // clamped to the source: a 320x240 source gives 288x216, and a 176x144 source
                // gives 176x144.
                if(w0 > h0) {
                    // 横屏
                    width = 288;
                    height = 216;
                }
                if(width > w0) width = w0;
                if(height > h0) height = h0;
                fmt = (new StringBuffer()).append("encoding=jpeg&quality=80&width=").append(width).append("&height=").append(height).toString();
            }
            // PNG targets 120x160, or 160x120 in landscape, with the same clamping; a 128x96
            // source gives 128x96.
            if(format == 2) {
                // 修改PNG格式的分辨率
                int width = 120;
                int height = 160;
                if(w0 > h0)
                {
                    width = 160;
                    height = 120;
                }
                if(width > w0)
                    width = w0;
                if(height > h0)
                    height = h0;
                fmt = (new StringBuffer()).append("encoding=png&width=").append(width).append("&height=").append(height).toString();
            }
            return  captureSnapshot(fmt);
        }
        catch(Exception e)
        {
            releasePlayer();
            return null;
        }
    }

    /**
     * 获取图像字节流.
     *
     * @param fmt 图像编码格式(width=若干&height=若干)
     * @return 视频捕捉的图像字节流
     */
	private byte[] captureSnapshot(String fmt)
    {
        byte dispatchBuffer[] = null;
        try
        {
            // Once a sized request has failed, later captures pass null so the device uses its
            // default encoding.
            if(!PhotoRecord.enabled)
            	 fmt = null;
            dispatchBuffer = videoControl.getSnapshot(fmt);
        }
        catch(Exception e)
        {
        	PhotoRecord.enabled = false; // 不支持修改分辨率
        }
        // The camera is released whether or not the capture worked, so the live view is gone after
        // this call.
        releasePlayer();
        return dispatchBuffer;
    }

    /**
     * 创建拍照窗口.
     *
     * @return 拍照窗口, 无法打开摄像头时为null
     */
    public static GameInputForm create()
    {
        boolean result = false;
        PhotoScreen screen = new PhotoScreen();
        screen.formType = 100;
        // 0: 无快照编码, 1: jpeg, 2: png
        byte FORMAT = 0;
        // JPEG is chosen over PNG when the property lists both.
        String preferredImageCaptureType = System.getProperty("video.snapshot.encodings");
        if(preferredImageCaptureType != null)
        {
            String lcType = preferredImageCaptureType.toLowerCase();
            if(lcType.indexOf("jpeg") >= 0)
                FORMAT = 1;
            else
            if(lcType.indexOf("png") >= 0)
                FORMAT = 2;
        }
        screen.format = FORMAT;
        // 启动视频播放
        result = screen.appendToInput("capture://image");
        if(!result)
            result = screen.appendToInput("capture://video");
        if(!result)
        {
            screen.releasePlayer();
            return null;
        }
        // 显示
        screen.show();
        return screen;
    }

    /**
     * 执行指定的按键命令.
     */
    @Override
	public final void dispatchPendingCommand()
    {
        // The pending command is taken and cleared before it is handled, so it runs once.
        Command cmd = ((GameInputForm) (this)).pendingCommand;
        ((GameInputForm) (this)).pendingCommand = null;
        // formType 101 is the preview state set below after a capture.
        if(((GameInputForm) (this)).formType == 101)
        {
            if(cmd == uploadCommand)
            {
                // Upload closes the form first, then hands the photo to uploadPhoto.
                closeWithResult();
                if(photo != null)
                {
                	// 上传图片
                	photo.uploadPhoto();
                }
            }
            else
            if(cmd == backCommand)
                closeAndReturn();
            return;
        }
        if(cmd == okCommand)
        {
            // buildSnapshot may return null; the record is still created with whatever data came
            // back.
            imagedata = buildSnapshot();   // 捕获图像字串
            photo = new PhotoRecord();
            photo.setData(format, imagedata, true);
            // 显示捕捉结果
            PhotoScreen screen = this;
            // The live view item and the OK and back commands are removed before the switch to
            // formType 101, so the preview offers no second capture.
            for(int i = screen.size() - 1; i >= 0; i--)
                screen.delete(i);
            ((GameInputForm) (screen)).removeCommand(((GameInputForm) (screen)).okCommand);
            ((GameInputForm) (screen)).removeCommand(((GameInputForm) (screen)).backCommand);
            ((GameInputForm) (screen)).formType = 101;
            if(screen.photo == null)
            {
                ((GameInputForm) (screen)).setTitle("\u62CD\u7167\u9884\u89C8(photo null)");
                ((GameInputForm) (screen)).addCommand(((GameInputForm) (screen)).backCommand);
                return;
            }
            Image img = screen.photo.thumbnail;
            if(img != null)
            {
                int datalength = screen.photo.getDataLength();
                // Size is shown as kilobytes plus the remainder in hundreds of bytes: 2560 bytes
                // gives 2.5K, and a 240x320 thumbnail gets the title (240x320,2.5K).
                String imgInfo = (new StringBuffer()).append(img.getWidth()).append("x").append(img.getHeight()).append(",").append(datalength / 1024).append(".").append(datalength % 1024 / 100).append("K").toString();
                String title = (new StringBuffer()).append("(").append(imgInfo).append(")").toString();
                ((GameInputForm) (screen)).setTitle(title);
                ((Form) (screen)).append(new ImageItem("", img, 0, "(\u7A7A)"));
                ((GameInputForm) (screen)).addCommand(((GameInputForm) (screen)).uploadCommand);
                ((GameInputForm) (screen)).addCommand(((GameInputForm) (screen)).backCommand);
            } else
            {
                ((GameInputForm) (screen)).setTitle("\u62CD\u7167\u9884\u89C8(img null)");
                ((GameInputForm) (screen)).addCommand(((GameInputForm) (screen)).backCommand);
            }
        } else
        if(cmd == backCommand)
        {
            // In the live view, back also frees the camera, which is still open.
            closeAndReturn();
            releasePlayer();
        }
    }
}
