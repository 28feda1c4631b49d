/*
 * Custom view that draws a horizontal progress track of step icons joined by lines, with a name
 * under each icon. The constructor reads icons, names, sizes and colours from the ScheduleView
 * styleable by index, onMeasure() stores the width, and onDraw() lays out circleCount evenly
 * spaced steps. Steps before currentSchedule get the second icon and a selected line, the current
 * step gets the second icon and the selected text colour, and later steps use the first icon.
 * setCurrentStep(), setCloseStep() and hide() change the names or the current step and then
 * redraw.
 */
package com.ralmenix.communitystaff.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.ralmenix.communitystaff.R;
import com.ralmenix.communitystaff.ui.taskcenter.RepairDetailActivity;

public class CusScheduleView extends View {

    private static final String TAG = "CusScheduleView";

    // 文字大小
    private float textSize = 0;

    /**
     * The number of steps drawn; it is set from stepNames.length and must match that array's size,
     * because onDraw() indexes stepNames up to circleCount - 1.
     */
    private int circleCount = 0;
    /**
     * The width given by the last measure pass; onDraw() bases all horizontal spacing on it.
     */
    private int screenWidth = 0;
    /**
     * Taken from stepIcons[0] in each onDraw() and also used by drawStepNames() to centre text
     * under icons.
     */
    private int iconWidth = 0;
    private int iconHeight = 0;

    private int margin = 0;// 左右边距
    private int step = 0;//每个圆之间的距离

    // 当前的处理步骤
    private int currentSchedule = 0;

    // 步骤Icon
    private Drawable[] stepIcons = null;

    // 步骤名称
    private String[] stepNames = null;

    // 画笔的一些参数

    // 边线宽度
    private float strokeWidth;

    // 字体常规颜色，未选中颜色
    private int textColorNor;

    // 字体选中颜色
    private int textColorSelected;

    // 边线未选中颜色
    private int lineColorNor;

    // 边线选中颜色
    private int lineColorSelected;

    public CusScheduleView(Context context)
    {
        super(context);
    }

    public CusScheduleView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The attributes are read by position in the styleable: 0 margin, 1 icon array, 2 name
        // array, 3 text size, 4 stroke width, 5 to 8 text and line colours.
        TypedArray typedArr = getContext().obtainStyledAttributes(attrs,
                R.styleable.ScheduleView);


        // 获取步骤Icon集合
        int iconsId = typedArr.getResourceId(1, -1);
        if (iconsId != -1)
        {
            TypedArray icons = getResources().obtainTypedArray(iconsId);
            // Index 0 holds the icon for a pending step and index 1 the icon for a done or current
            // step; onDraw() needs both.
            stepIcons = new Drawable[icons.length()];
            for (int i = 0; i < icons.length(); i++)
            {
                stepIcons[i] = icons.getDrawable(i);
            }
            icons.recycle();
        }

        // 获取步骤名称
        int namesId = typedArr.getResourceId(2, -1);
        if (namesId != -1)
        {
            TypedArray names = getResources().obtainTypedArray(namesId);


            // Names are only loaded when the view is placed inside a RepairDetailActivity; in any
            // other context stepNames stays null when circleCount is set below.
            if (context instanceof RepairDetailActivity){
                if (((RepairDetailActivity) context).isRepairBill()){
                    // Repair bills show every name from the array.
                    stepNames = new String[names.length()];
                    for (int i = 0; i < names.length(); i++) {
                        stepNames[i] = names.getString(i);
                    }
                }else{
                    // 跳过第一个名称，最多取到下标4之前，最后一个放末尾
                    stepNames = new String[names.length()-2];
                    for (int i = 0; i < names.length()-2 && i != 4; i++) {
                        stepNames[i] = names.getString(i+1);
                    }
                    stepNames[names.length()-3] = names.getString(names.length()-1);
                }
            }

            names.recycle();
        }

        // From here on circleCount follows the names array; setCircleCount() can change it without
        // resizing stepNames.
        circleCount = stepNames.length;

        // 文字边距
        margin = (int) typedArr.getDimension(0, 20);

        // 文字大小
        textSize = typedArr.getDimension(3, 20);

        strokeWidth = typedArr.getDimension(4, 5);

        textColorNor = typedArr.getColor(5, Color.GRAY);

        textColorSelected = typedArr.getColor(6, Color.RED);

        lineColorNor = typedArr.getColor(7, Color.GRAY);

        lineColorSelected = typedArr.getColor(8, Color.GREEN);

        typedArr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        log("onMeasure", "onMeasure");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        log("widthMeasureSpec, heightMeasureSpec : ", widthMeasureSpec + ", "
                + heightMeasureSpec);

        // Only the size part of the width spec is kept; the height comes from super.onMeasure().
        screenWidth = MeasureSpec.getSize(widthMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        log("onDraw", "onDraw");
        super.onDraw(canvas);

        // 声明画笔
        Paint paint = new Paint();
        paint.setColor(lineColorSelected);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(strokeWidth);

        // Icon size is taken from the first icon, so every step is laid out as if it had that
        // size.
        BitmapDrawable bd = (BitmapDrawable) stepIcons[0];
        iconWidth = bd.getIntrinsicWidth();
        iconHeight = bd.getIntrinsicHeight();
        // Each name gets an equal share of the width to wrap in, for example 720 / 6 = 120 px.
        int textWidth = screenWidth / circleCount;

        // 每步之间的距离
        step = (screenWidth - margin * 2 - circleCount * iconWidth)
                / (circleCount - 1);

        // 画线
        int x = 0;
        int y = 0;
        int textColor = textColorNor;
        for (int i = 0; i < circleCount; i++) {
            // Left edge of step i; with the numbers above, step 2 starts at 20 + (88 + 40) * 2 =
            // 276.
            x = margin + (step + iconWidth) * i;
            y = iconHeight / 3;

            // The last step has no connector, so n steps draw n - 1 lines, each running from an
            // icon's right edge to the next icon's left edge at mid height.
            if (i < circleCount - 1)
            {
                paint.setColor(lineColorNor);
                // A line is drawn in the selected colour when the step it leaves is already done.
                if (i < currentSchedule)
                {
                    paint.setColor(lineColorSelected);
                }
                canvas.drawLine(x + iconWidth, y + iconHeight / 2,
                        x + iconWidth + step, y + iconHeight / 2, paint);

            }

            // 画icon和A,B,C
            BitmapDrawable bd1;

            // Done steps keep the colour left from earlier iterations, which is the normal colour,
            // because the selected colour is only set at i == currentSchedule, and that comes
            // after them.
            if (i < currentSchedule) {
                bd1 = (BitmapDrawable) stepIcons[1];

            } else {
                bd1 = (BitmapDrawable) stepIcons[0];
                textColor = textColorNor;
            }

            if (i == currentSchedule)
            {
                textColor = textColorSelected;
                bd1 = (BitmapDrawable) stepIcons[1];
            }
            drawStepIcons(canvas, bd1, x, y);
            drawStepNames(canvas, stepNames[i], textColor, textWidth, x, y);

        }

    }

    /**
     * 画节点icon
     *
     * @param canvas
     * @param bd
     * @param x
     * @param y
     */
    private void drawStepIcons(Canvas canvas, BitmapDrawable bd, int x, int y)
    {
        log("x, y : ", x + ", " + y);
        // Each drawable is drawn at its own intrinsic size, not at the size read from stepIcons[0]
        // in onDraw().
        int iconWidth = bd.getIntrinsicWidth();
        int iconHeight = bd.getIntrinsicHeight();
        // save() and restore() around translate() leave the canvas origin unchanged for the icons
        // and lines drawn after this one.
        canvas.save();
        canvas.translate(x, y);
        bd.setBounds(0, 0, iconWidth, iconHeight);
        bd.draw(canvas);
        canvas.restore();
    }

    /**
     * 画步骤名字
     *
     * @param canvas
     * @param name
     * @param textColor
     * @param textWidth
     * @param x
     * @param y
     */
    private void drawStepNames(Canvas canvas, String name, int textColor,
                               int textWidth, int x, int y)
    {
        canvas.save();
        // ========== One : 使用TextPaint ==========
        TextPaint txtPaint = new TextPaint();
        txtPaint.setColor(textColor);
        txtPaint.setStyle(Paint.Style.FILL);
        txtPaint.setTextSize(textSize);
        float txtLen = txtPaint.measureText(name);
        // Centres the measured text line under the icon using the fields from onDraw(), and starts
        // half a text height below the icon's bottom edge.
        canvas.translate(x + iconWidth / 2 - txtLen / 2, y + iconHeight
                + textSize / 2);
        // StaticLayout wraps names longer than textWidth onto more lines, with normal spacing and
        // no extra padding.
        StaticLayout staticLayout = new StaticLayout(name, txtPaint, textWidth,
                Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, false);
        staticLayout.draw(canvas);
        // ========== Done : 使用TextPaint ==========
        canvas.restore();
        log("textWidth", textWidth);
        log("txtLen", txtLen);
    }

    // =============== Method : Log =================
    private void log(String name, Object msg)
    {
    }

    // ================ Methods : get/set ==============
    public int getCircleCount() {
        return circleCount;
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
    }

    // ====================== Method : Public ==========
    public void setCurrentStep(int i)
    {
        currentSchedule = i;
        // invalidate() schedules onDraw() so the new step shows up.
        invalidate();
    }

    /**
     * Replaces one step name with state and moves the current step, depending on the mode in i: 3,
     * 4, or anything else. Example for i == 4, num == 1: name 2 becomes state and step 2 becomes
     * current. For i == 3, num == 4: name 5 becomes state and current is set to 6, which in a
     * six-step view marks every step done.
     */
    public void setCloseStep(int num,String state,int i){
        if ( i == 3){ //待指派
            if (num >=5){
                stepNames[5] = state;
                setCurrentStep(5);
            }else{
                stepNames[num+1] = state;
                if (num+1==5){
                    setCurrentStep(6);
                }else{
                    setCurrentStep(num+1);
                }
            }
        }else if (i == 4){  //待审核
            if (num >=3){
                stepNames[3] = state;
                setCurrentStep(3);
            }else{
                stepNames[num+1] = state;
                setCurrentStep(num+1);
            }
        }else{  //待处理
            if (num >= 5){
                // Views with five or fewer names put the state on step 4; longer ones put it on
                // step 5.
                if (stepNames.length<=5){
                    stepNames[4] = state;
                    setCurrentStep(4);
                }else{
                    stepNames[5] = state;
                    setCurrentStep(5);
                }
            }else{
                stepNames[num] = state;
                if (num+1==5){
                    setCurrentStep(5);
                }else{
                    setCurrentStep(num);
                }
            }
        }
    }

    /**
     * Only index 0 has an effect: the first name is removed and the step count drops by one. Any
     * other index only triggers a redraw.
     */
    public void hide(int index){
        if (index==0){
            String aNames[] = new String[stepNames.length-1];
            for (int i = 1;i<stepNames.length;i++){
                aNames[i-1] = stepNames[i];
            }
            stepNames = aNames;
            circleCount = aNames.length;
        }
        invalidate();
    }

}
