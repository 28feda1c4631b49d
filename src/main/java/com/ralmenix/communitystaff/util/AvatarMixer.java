/*
 * Builds a group avatar for a room jid by drawing up to nine members' avatars in a grid over a
 * background drawable; doInBackground produces the bitmap and onPostExecute shows it.
 * doInBackground first tries a composite kept in SyncImageLoader's memory, found through
 * AvatarCacher. Otherwise it reads member URLs from ChatDAO and calls mix, which loads and shrinks
 * each through getSmallOne, and then stores the result. The constructor's context, jid and
 * imageView are the only inputs; the execute parameters are not read.
 */
package com.ralmenix.communitystaff.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.db.ChatDAO;
import com.ralmenix.communitystaff.task.MyAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 多人头像合成
 */

public class AvatarMixer extends MyAsyncTask<String, Integer, Bitmap> {

    private String TAG = AvatarMixer.class.getSimpleName();

    private Context context;
    private String jid;
    private ImageView imageView;

    /**
     * Gap in pixels at the edges and between tiles; the block sizes and every offset in mix are
     * built from it.
     */
    int PADDING = 2;

    private CountDownLatch latch;// 同步信号

    public AvatarMixer(Context context, String jid, ImageView imageView) {
        this.context = context;
        this.jid = jid;
        this.imageView = imageView;
    }

    /**
     * Returns null when src is null or the list is empty; otherwise a new ARGB_8888 bitmap the
     * size of src, with src drawn first and tiles on top. Only the first nine URLs are used.
     */
    private Bitmap mix(Bitmap src, List<String> avatarList) throws InterruptedException {
        Bitmap newb = null;
        if (src == null || (avatarList.size() == 0)) {
            return newb;
        }
        int total = avatarList.size();
        if (total > 9)
            total = 9;

        int SRC_WIDTH = src.getWidth();
        int SRC_HEIGHT = src.getHeight();

        // Tile sides come from the width alone: three tiles and four gaps, or two tiles and three
        // gaps. For a 128 x 128 src, BLOCK9 = (128 - 8) / 3 = 40 and BLOCK4 = (128 - 6) / 2 = 61;
        // the examples below use these numbers.
        int BLOCK9 = (SRC_WIDTH - PADDING * 4) / 3;// 大图，头像小边
        int BLOCK4 = (SRC_WIDTH - PADDING * 3) / 2;// 小图,头像小边

        int HEIGHT = SRC_HEIGHT;
        int WEIGTH = SRC_WIDTH;

        // 创建一个新的和SRC长度宽度一样的位图
        newb = Bitmap.createBitmap(WEIGTH, HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);

        int ww = 0, wh = 0;// 每个头像宽高
        // ww and wh always end up equal, which is why the offsets below use them interchangeably.
        if (total <= 4) {
            ww = BLOCK4;
            wh = BLOCK4;
        } else {
            ww = BLOCK9;
            wh = BLOCK9;
        }

        // Each case places tiles at explicit offsets. With 40-px tiles the columns start at x = 2,
        // 44 and 86, the last ending at 126; with 61-px tiles the two columns start at 2 and 65.
        switch (total) {
            case 1:
                // A single 61-px tile is centred: (128 - 61) / 2 = 33 on both axes.
                String p = avatarList.get(0);
                cv.drawBitmap(getSmallOne(p, ww, wh), (WEIGTH - ww) / 2, (HEIGHT - wh) / 2, null);
                break;
            // Two tiles side by side, vertically centred at y = 33.
            case 2:
                p = avatarList.get(0);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, (HEIGHT - wh) / 2, null);
                p = avatarList.get(1);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + wh, (HEIGHT - wh) / 2, null);
                break;
            // One tile centred on the top row at x = 33, then two on the second row at y = 65.
            case 3:
                p = avatarList.get(0);
                cv.drawBitmap(getSmallOne(p, ww, wh), (WEIGTH - ww) / 2, PADDING, null);
                p = avatarList.get(1);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 1, PADDING * 2 + wh, null);
                p = avatarList.get(2);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + wh, PADDING * 2 + wh, null);
                break;
            // A full 2 x 2 grid at (2,2), (65,2), (2,65) and (65,65).
            case 4:
                p = avatarList.get(0);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 1, PADDING * 1, null);
                p = avatarList.get(1);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, PADDING * 1, null);
                p = avatarList.get(2);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 1, PADDING * 2 + wh, null);
                p = avatarList.get(3);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, PADDING * 2 + wh, null);
                break;
            // Two rows centred vertically: (128 - 2 - 80) / 2 = 23, so the rows start at y = 23
            // and 65; the upper pair sits at x = 23 and 65, the lower three at 2, 44 and 86.
            case 5:
                p = avatarList.get(0);
                cv.drawBitmap(getSmallOne(p, ww, wh), (WEIGTH - PADDING - ww * 2) / 2, (HEIGHT - PADDING - wh * 2) / 2, null);
                p = avatarList.get(1);
                cv.drawBitmap(getSmallOne(p, ww, wh), (WEIGTH - PADDING - ww * 2) / 2 + ww + PADDING, (HEIGHT - PADDING - wh * 2) / 2, null);
                p = avatarList.get(2);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, (HEIGHT - PADDING - wh * 2) / 2 + wh + PADDING, null);
                p = avatarList.get(3);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, (HEIGHT - PADDING - wh * 2) / 2 + wh + PADDING, null);
                p = avatarList.get(4);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 3 + ww * 2, (HEIGHT - PADDING - wh * 2) / 2 + wh + PADDING, null);
                break;
            // Two full rows of three, centred vertically at y = 23 and 65 as in case 5.
            case 6:
                p = avatarList.get(0);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, (HEIGHT - PADDING - wh * 2) / 2, null);
                p = avatarList.get(1);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, (HEIGHT - PADDING - wh * 2) / 2, null);
                p = avatarList.get(2);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 3 + ww * 2, (HEIGHT - PADDING - wh * 2) / 2, null);
                p = avatarList.get(3);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, (HEIGHT - PADDING - wh * 2) / 2 + wh + PADDING, null);
                p = avatarList.get(4);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, (HEIGHT - PADDING - wh * 2) / 2 + wh + PADDING, null);
                p = avatarList.get(5);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 3 + ww * 2, (HEIGHT - PADDING - wh * 2) / 2 + wh + PADDING, null);
                break;
            // One tile centred at the top (x = 44), then two full rows of three at y = 44 and 86.
            case 7:
                p = avatarList.get(0);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, PADDING, null);
                p = avatarList.get(1);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, PADDING * 2 + wh, null);
                p = avatarList.get(2);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, PADDING * 2 + wh, null);
                p = avatarList.get(3);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 3 + ww * 2, PADDING * 2 + wh, null);
                p = avatarList.get(4);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, PADDING * 3 + wh * 2, null);
                p = avatarList.get(5);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, PADDING * 3 + wh * 2, null);
                p = avatarList.get(6);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 3 + ww * 2, PADDING * 3 + wh * 2, null);
                break;
            // Two tiles on top at x = 23 and 65, then two full rows of three.
            case 8:
                p = avatarList.get(0);
                cv.drawBitmap(getSmallOne(p, ww, wh), (WEIGTH - PADDING - ww * 2) / 2, PADDING, null);
                p = avatarList.get(1);
                cv.drawBitmap(getSmallOne(p, ww, wh), (WEIGTH - PADDING - ww * 2) / 2 + ww + PADDING, PADDING, null);
                p = avatarList.get(2);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, PADDING * 2 + wh, null);
                p = avatarList.get(3);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, PADDING * 2 + wh, null);
                p = avatarList.get(4);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 3 + ww * 2, PADDING * 2 + wh, null);
                p = avatarList.get(5);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, PADDING * 3 + wh * 2, null);
                p = avatarList.get(6);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, PADDING * 3 + wh * 2, null);
                p = avatarList.get(7);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 3 + ww * 2, PADDING * 3 + wh * 2, null);
                break;
            // A full 3 x 3 grid; list order fills rows left to right, top to bottom.
            case 9:
                p = avatarList.get(0);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, PADDING, null);
                p = avatarList.get(1);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, PADDING, null);
                p = avatarList.get(2);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 3 + ww * 2, PADDING, null);
                p = avatarList.get(3);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, PADDING * 2 + wh, null);
                p = avatarList.get(4);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, PADDING * 2 + wh, null);
                p = avatarList.get(5);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 3 + ww * 2, PADDING * 2 + wh, null);
                p = avatarList.get(6);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING, PADDING * 3 + wh * 2, null);
                p = avatarList.get(7);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 2 + ww, PADDING * 3 + wh * 2, null);
                p = avatarList.get(8);
                cv.drawBitmap(getSmallOne(p, ww, wh), PADDING * 3 + ww * 2, PADDING * 3 + wh * 2, null);
                break;
        }

        cv.save(Canvas.ALL_SAVE_FLAG);
        cv.restore();

        return newb;
    }

    /**
     * Substitutes the placeholder drawable when the loader yields null, scales to w by h and
     * rounds corners with radius 5. The scaled intermediate is recycled once the rounded copy
     * exists; the caller gets only the rounded one.
     */
    private Bitmap getSmallOne(String url, int w, int h) {
        Log.d(TAG, "getSmallOne:" + url);
        Bitmap bitmap = SyncImageLoader.getInstance(context).loadHeadImage(url);
        //bitmap处理为默认图
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.avatar_placeholder);
        }
        Bitmap bmp = BitmapCompress.zoomBitmap(bitmap, w, h);
        Bitmap roundBmp = ImageUtil.convert2RoundCorner(bmp,5);
        ImageUtil.safeRecycle(bmp);
        return roundBmp;
    }

    @Override
    protected Bitmap doInBackground(String... params) {
        Bitmap dst = null;
        Bitmap bitmap = null;

        // A composite made earlier for this room is recorded in AvatarCacher with the jid itself
        // as its URL, so this lookup returns the memory key the bitmap was saved under.
        String avartaUrl = AvatarCacher.get(jid);
        if (!TextUtils.isEmpty(avartaUrl)) {
            bitmap = SyncImageLoader.getInstance(context).getInMemory(avartaUrl);
        }

        // A miss, whether no mapping or a bitmap gone from memory, rebuilds the image;
        // AvatarCacher.remove on the room, done when a member's avatar changes, forces this path.
        if (null == bitmap) {
            List<String> avatarList = new ArrayList<String>();
            // Only the avatar_url column is read, and getColumnIndexOrThrow throws if the cursor
            // lacks it.
            Cursor cursor = ChatDAO.getInstance(context).getRoomTop9MemberList(jid);
            if (null != cursor) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    avatarList.add(cursor.getString(cursor.getColumnIndexOrThrow("avatar_url")));
                }
                cursor.close();
            }

            Log.d(TAG, "合成群聊头像" + jid + ",size=" + avatarList.size());
            // 如果没有成员，无需合成
            if (avatarList.size() == 0) {
                return null;
            }

            boolean cachable = true;
            // The chatroom background sets the canvas size and lies under the tiles.
            Bitmap src = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.chat_bg_chatroom);

            try {
                dst = mix(src, avatarList);
                // 合成图片完成，放入缓存
                if (null != dst) {
                    Log.d(TAG, "合成头像完成" + jid);
                    if (cachable) {
                        Log.i(TAG, "缓存头像");
                        // The bitmap is saved before the marker is written, and share is false so
                        // the jid-as-URL marker never reaches the avatar provider.
                        SyncImageLoader.getInstance(context).saveInMemory(jid, dst);
                        AvatarCacher.cache(jid, jid, false);// 标识是混合头像
                    }

                }
            } catch (InterruptedException e) {
                // An interruption is only logged; dst stays null and no image is set.
                e.printStackTrace();
            }
        } else {
            dst = bitmap;
        }

        return dst;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // A null result, as for a room with no members, leaves the view unchanged.
        if ((null != bitmap) && (null != imageView)) {
            int rd = 20;
            // Corners are rounded with radius 20 on each display; the copy kept in memory stays
            // square-cornered, so each reuse rounds it again.
            Bitmap dst = ImageUtil.convert2RoundCorner(bitmap, rd);
            imageView.setImageBitmap(dst);
        }
    }
}
