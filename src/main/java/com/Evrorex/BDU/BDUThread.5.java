package com.Evrorex.BDU;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Main game thread. mMode picks which screen handles a click, and the DoDraw/Draw methods paint
 * the stats and awards screens from the counters below.
 */
public class BDUThread extends Thread{                                             // Main Game Thread

    private int mMode = 0;

    private final Context mContext;                                             // access to global stuff

    private Paint mFontPaintSmall;

    private int mCanvasHeight = 320;
    private int mCanvasWidth = 455;
    private int mCanvasHeightEighth = 56;
    private int tileWidth = 40;
    private int SpeedCount = 0;
    private int BonusCount = 0;
    private int TimeCount = 0;
    private double gameTime = 0;
    private double MaxGameTime = 0;
    private int RainbowCount = 0;
    private int RainbowChance = 0;
    private int MaxHiScore = 0;
    private int MaxHiBombs = 0;
    private int MaxHiChain = 0;
    private int Score = 0;
    private int MaxGameCount = 0;
    private int TotalAwards = 0;
    private int CurrentAwards = 0;

    // appropriate resources
    private Bitmap mBackgroundImage = null;
    private Bitmap mAllAwards = null;
    private Bitmap mAwardsText = null;
    private Bitmap mStatText = null;

    /**
     * Stats screen: the background, then the title bitmap, then one label-and-value row per stat,
     * with labels at x=0 and values right-aligned.
     */
    private void DoDrawStats(Canvas canvas) {

        canvas.drawBitmap(mBackgroundImage, 0, 0, null);
        canvas.drawBitmap(mStatText, 0, 0, null);

        int top = mCanvasHeightEighth + 20;
        // Row spacing scales with the width, taking 32px at a 480px width; at the default 455 this
        // is 30.
        int rowheight = (int)(mCanvasWidth * 32. / 480.);

        String tmpStr;
        int xpos;

        canvas.drawText(mContext.getText(R.string.stathiscore).toString(), 0, top, mFontPaintSmall);
        tmpStr = String.valueOf(MaxHiScore);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        // Right-align each value 10px from the right edge. fontRect is filled by getTextBounds and
        // must be non-null before this draws.
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        canvas.drawText(mContext.getText(R.string.stathibombs).toString(), 0, top, mFontPaintSmall);
        tmpStr = String.valueOf(MaxHiBombs);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        canvas.drawText(mContext.getText(R.string.stathichain).toString(), 0, top, mFontPaintSmall);
        tmpStr = String.valueOf(MaxHiChain);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        // Two steps leave a blank row between the high-score block and the games block.
        top += rowheight; top += rowheight;
        canvas.drawText(mContext.getText(R.string.statnogames).toString(), 0, top, mFontPaintSmall);
        tmpStr = String.valueOf(MaxGameCount);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        canvas.drawText(mContext.getText(R.string.statgametime).toString(), 0, top, mFontPaintSmall);
        // MaxGameTime is in seconds; 425.0 shows as "7:5", because seconds are not zero-padded.
        int min = (int)MaxGameTime / 60;
        int sec = (int)MaxGameTime % 60;
        tmpStr = String.valueOf(min) + ":" + String.valueOf(sec);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight; top += rowheight;
        // Speed bonus: counts up to 10 give nothing, each one above adds 1%, capped at 100%.
        // SpeedCount 35 shows "+25%".
        double perc = SpeedCount - 10;
        if (perc < 0) perc = 0;
        perc /= 100.;
        if (perc > 1) perc = 1;
        if (perc < 0) perc = 0;
        int speed = (int)(perc * 100);
        canvas.drawText(mContext.getText(R.string.statspeedbonus).toString(), 0, top, mFontPaintSmall);
        tmpStr = "+" + String.valueOf(speed) + "%";
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        // Bonus bonus: 25 counts reach the 100% cap, so BonusCount 10 shows "+40%".
        perc = BonusCount / 25.;
        if (perc > 1) perc = 1;
        if (perc < 0) perc = 0;
        int bb = (int)(perc * 100);
        canvas.drawText(mContext.getText(R.string.statbonusbonus).toString(), 0, top, mFontPaintSmall);
        tmpStr = "+" + String.valueOf(bb) + "%";
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        // Rainbow bonus: 45 reaches the 100% cap, so RainbowChance 9 shows "+20%".
        perc = RainbowChance / 45.;
        if (perc > 1) perc = 1;
        if (perc < 0) perc = 0;
        int rr = (int)(perc * 100);
        canvas.drawText(mContext.getText(R.string.statrainbowbonus).toString(), 0, top, mFontPaintSmall);
        tmpStr = "+" + String.valueOf(rr) + "%";
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
        // Time bonus is TimeCount itself as a percent, capped at 300, not scaled like the rows
        // above.
        perc = TimeCount > 300 ? 300 : TimeCount;
        canvas.drawText(mContext.getText(R.string.stattimebonus).toString(), 0, top, mFontPaintSmall);
        rr = (int)perc;
        tmpStr = "+" + String.valueOf(rr) + "%";
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        xpos = mCanvasWidth - fontRect.width() - 10;
        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);

        top += rowheight;
    }

    /**
     * Full awards grid, 4 columns by 3 rows, drawn from lifetime values (MaxHiScore, MaxGameTime,
     * MaxGameCount, TotalAwards bits). An unearned slot uses the 128x128 cell at (384,512) in
     * mAllAwards as a blank.
     */
    private void DrawAwardsMenu(Canvas c, int top) {

        int y = top;

        int x = tileWidth;
        // Tiles are drawn 1.5x tileWidth; at tileWidth 40 that is 60px, so the grid is 240 wide.
        int t2 = (int)(tileWidth * 1.5);

        // If the title row plus three 1.5x rows would pass the bottom edge, drop to 1x tiles and
        // centre the 4-wide grid. At 40px: (455-160)/2 = 147.
        if (tileWidth + y + (t2 * 3) > mCanvasHeight)
        {
            t2 = tileWidth;
            x = (mCanvasWidth - t2 * 4) / 2;
        }

        Rect dest = new Rect(0, y, mCanvasWidth, y + tileWidth);
        c.drawBitmap(mAwardsText, null, dest, null);

        y += tileWidth;

        Rect dest1 = new Rect(x, y, x + t2, y + t2);
        Rect src;

        // Score tiers are checked highest first so only the best one shows. A score of exactly
        // 10000 earns nothing because the tests are strict.
        if (MaxHiScore > 100000)
            src = new Rect(384, 0, 512, 128);
        else if (MaxHiScore > 50000)
            src = new Rect(256, 0, 384, 128);
        else if (MaxHiScore > 25000)
            src = new Rect(128, 0, 256, 128);
        else if (MaxHiScore > 10000)
            src = new Rect(0, 0, 128, 128);
        else
            src = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src, dest1, null);

        Rect dest2 = new Rect(x+t2, y, (t2*2)+x, y+t2);
        Rect src1;
        // Time tiers are in seconds: more than 3, 5 or 7 minutes.
        if (MaxGameTime > 420)
            src1 = new Rect(256, 128, 384, 256);
        else if (MaxGameTime > 300)
            src1 = new Rect(128, 128, 256, 256);
        else if (MaxGameTime > 180)
            src1 = new Rect(0, 128, 128, 256);
        else
            src1 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src1, dest2, null);

        Rect dest3 = new Rect(t2*2+x, y, (t2*3)+x, y+t2);
        // This slot has no condition and always shows the same cell.
        Rect src2 = new Rect(384, 384, 512, 512);
        c.drawBitmap(mAllAwards, src2, dest3, null);

        Rect dest4 = new Rect(t2*3+x, y, (t2*4)+x, y+t2);
        Rect src3;
        if ((TotalAwards & 1) != 0)
            src3 = new Rect(384, 128, 512, 256);
        else
            src3 = new Rect(384, 512, 512, 640);

        c.drawBitmap(mAllAwards, src3, dest4, null);

        Rect dest5 = new Rect(x, y+t2, x+t2, (t2*2)+y);
        Rect src4;
        if ((TotalAwards & 16) != 0)
            src4 = new Rect(0, 384, 128, 512);
        else
            src4 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src4, dest5, null);

        Rect dest6 = new Rect(x+t2, y+t2, (t2*2)+x, (t2*2)+y);
        Rect src5;
        // With rainbow bit 2 set and more than 10 rainbows, the upgraded icon replaces the plain
        // one.
        if (((TotalAwards & 2) != 0) && RainbowCount > 10)
            src5 = new Rect(128, 512, 256, 640);
        else if ((TotalAwards & 2) != 0)
            src5 = new Rect(0, 256, 128, 384);
        else
            src5 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src5, dest6, null);

        Rect dest7 = new Rect((t2*2)+x, y+t2, (t2*3)+x, (t2*2)+y);
        Rect src6;
        if ((TotalAwards & 128) != 0)
            src6 = new Rect(256, 256, 384, 384);
        else
            src6 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src6, dest7, null);

        Rect dest8 = new Rect((t2*3)+x, y+t2, (t2*4)+x, (t2*2)+y);
        Rect src7;
        if (MaxGameCount > 250)
            src7 = new Rect(0, 512, 128, 640);
        else
            src7 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src7, dest8, null);

        Rect dest9 = new Rect(x, (t2*2)+y, x+t2, (t2*3)+y);
        Rect src8;
        if ((TotalAwards & 32) != 0)
            src8 = new Rect(128, 384, 256, 512);
        else
            src8 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src8, dest9, null);

        Rect dest10 = new Rect(x+t2, (t2*2)+y, (t2*2)+x, (t2*3)+y);
        Rect src9;
        // The speed upgrade wins over bit 8 and is shown once SpeedCount passes 10, even when bit
        // 8 is clear.
        if (SpeedCount > 10)
            src9 = new Rect(256, 512, 384, 640);
        else if ((TotalAwards & 8) != 0)
            src9 = new Rect(384, 256, 512, 384);
        else
            src9 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src9, dest10, null);

        Rect dest11 = new Rect((t2*2)+x, (t2*2)+y, (t2*3)+x, (t2*3)+y);
        Rect src10;
        if ((TotalAwards & 64) != 0)
            src10 = new Rect(256, 384, 384, 512);
        else
            src10 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src10, dest11, null);

        Rect dest12 = new Rect((t2*3)+x, (t2*2)+y, (t2*4)+x, (t2*3)+y);
        Rect src11;
        if ((TotalAwards & 4) != 0)
            src11 = new Rect(128, 256, 256, 384);
        else
            src11 = new Rect(384, 512, 512, 640);
        c.drawBitmap(mAllAwards, src11, dest12, null);

    }
    /**
     * Awards earned in this game only, packed left to right four per row from x=tileWidth. Only
     * earned ones take a slot, so their positions shift with what was won. The title is drawn only
     * if at least one award showed.
     */
    private void DrawAwardsCurrent(Canvas c, int top) {

        int x = tileWidth;
        int xcnt = 0;
        int t2 = (int)(tileWidth * 1.5);
        boolean draw = false;
        boolean HasAwards = false;

        // Leave one tileWidth row above the icons for the title, which is drawn last at top.
        int y = top + tileWidth;

        Rect dest = new Rect(x, y, x + t2, y + t2);
        Rect src = new Rect(384, 512, 512, 640);
        if (Score > 100000)
        {
            src = new Rect(384, 0, 512, 128);
            draw = true;
        }
        else if (Score > 50000) {
            src = new Rect(256, 0, 384, 128);
            draw = true;
        }
        else if (Score > 25000) {
            src = new Rect(128, 0, 256, 128);
            draw = true;
        }
        else if (Score > 10000) {
            src = new Rect(0, 0, 128, 128);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            // After the 4th icon in a row, go back to the left edge and down one tile.
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if (gameTime > 420) {
            src = new Rect(256, 128, 384, 256);
            draw = true;
        } else if (gameTime > 300) {
            src = new Rect(128, 128, 256, 256);
            draw = true;
        } else if (gameTime > 180) {
            src = new Rect(0, 128, 128, 256);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & 1) != 0) {
            src = new Rect(384, 128, 512, 256);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & 16) != 0) {
            src = new Rect(0, 384, 128, 512);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        // The upgraded rainbow icon shows only when RainbowCount is exactly 11, so only in the
        // game that crosses the threshold the menu grid checks with > 10.
        if ((RainbowCount == 11) && (CurrentAwards & 2) != 0) {
            src = new Rect(128, 512, 256, 640);
            draw = true;
        }
        else if ((CurrentAwards & 2) != 0) {
            src = new Rect(0, 256, 128, 384);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & 128) != 0) {
            src = new Rect(256, 256, 384, 384);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        // Exactly 251 marks the game that crossed the 250-game mark the menu grid checks with >
        // 250, so this shows only once.
        if (MaxGameCount == 251) {
            src = new Rect(0, 512, 128, 640);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & 32) != 0) {
            src = new Rect(128, 384, 256, 512);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        // As with rainbows, SpeedCount of exactly 11 shows the upgraded speed icon in the game it
        // is first reached.
        if ((SpeedCount == 11) && (CurrentAwards & 8) != 0) {
            src = new Rect(256, 512, 384, 640);
            draw = true;
        }
        else if ((CurrentAwards & 8) != 0) {
            src = new Rect(384, 256, 512, 384);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            if (++xcnt > 3)
            {
                xcnt = 0;
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & 64) != 0) {
            src = new Rect(256, 384, 384, 512);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
            x += t2;
            // Unlike the earlier slots, xcnt is not reset here. Only the bit-4 icon can still
            // follow, so the row wrap still lands it correctly.
            if (++xcnt > 3)
            {
                x = tileWidth;
                y += t2;
            }
            dest.left = x;
            dest.top = y;
            dest.right = x + t2;
            dest.bottom = y + t2;
        }

        draw = false;
        if ((CurrentAwards & 4) != 0) {
            src = new Rect(128, 256, 256, 384);
            draw = true;
        }

        if (draw) {
            HasAwards = true;
            c.drawBitmap(mAllAwards, src, dest, null);
        }

        if (HasAwards)
        {
            Rect dest1 = new Rect(0, top, mCanvasWidth, top + tileWidth);
            c.drawBitmap(mAwardsText, null, dest1, null);
        }

    }

    private Rect fontRect;


    /**
     * Send a tap to the handler for the current screen. An unknown mode, including the initial 0,
     * ignores the tap.
     */
    void HandleClick(int x, int y) {
        switch(mMode) {
            case 2: HandleClickGame(x, y);                                  // in game
                break;
            case 3:                                                         // game over
                HandleClickGameOver(x,y);
                break;
            case 1:                                                         // main menu
                HandleClickMenu(x, y);
                break;
            case 4:                                                         // paused in middle of game
                HandleClickPause(x, y);
                break;
            case 5:                                                         // asking user if they want to quit
                HandleClickAskQuit(x, y);
                break;
            case 6:                                                         // viewing Instructions screen
                HandleClickInstructions(x, y);
                break;
            case 7:                                                         // viewing statistics
                HandleClickStats(x, y);
                break;
            default:
                break;
        }
    }

}
