package com.Evrorex.BDU;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Random;

/**
 * This thread owns the game's drawing state: the grid, the bonus spinner, the score fields and
 * every screen's bitmaps. Sizes are in pixels for the current canvas.
 */
public class BDUThread extends Thread {
    private Bitmap[] Bombs;
    private Rect fontRect;
    private Paint mFontPaintLarge;
    private Paint mFontPaintSmall;
    private Paint mFontPaintSmallest;

    private int mCanvasHeight = 320;
    private int mCanvasWidth = 455;
    /**
     * The height is split into 5.7 bands rather than eighths. For a height of 320 the band is 56,
     * and menu items are placed at whole multiples of it.
     */
    private int mCanvasHeightEighth = (int) (mCanvasHeight / 5.7);
    private int gWidthPixel = 320;

    private int xOffset = 0;
    private int yOffset = 0;
    private int tileWidth = 40;
    private int bonusXOffset = 0;
    private Bitmap mBackgroundImage = null;
    private Bitmap mPlayImage = null;
    private Bitmap mLogoImage = null;
    private Bitmap mPausedImage = null;
    private Bitmap mTimeUpImage = null;
    private Bitmap mHighScoreImage = null;
    private Bitmap mNewHighScoreImage = null;

    private Bitmap mExplosion = null;
    private Bitmap mRopeImage = null;
    private Bitmap mSparks = null;
    private Bitmap mSound = null;
    private Bitmap mMute = null;
    private Bitmap mSwipeImage = null;
    private Bitmap mQuitImage = null;
    private Bitmap mYesImage = null;
    private Bitmap mNoImage = null;
    private Bitmap mQuestionMark = null;
    private Bitmap mStatButton = null;

    // Grey bonus letters
    private Bitmap mBGreyImage = null;
    private Bitmap mOGreyImage = null;
    private Bitmap mNGreyImage = null;
    private Bitmap mUGreyImage = null;
    private Bitmap mSGreyImage = null;
    // spinner bonuses
    private Bitmap mDud = null;
    private Bitmap m500pts = null;
    private Bitmap m15secs = null;
    private Bitmap m30secs = null;
    private Bitmap m45secs = null;
    private Bitmap mFullTime = null;
    private Bitmap mLessColor = null;
    private Bitmap mScore2x = null;
    private Bitmap mSpeedUp = null;
    private Bitmap mAllSpecials = null;
    private Bitmap mColorDrop = null;
    private Bitmap mBonusDrop = null;
    private Bitmap mSuperNova = null;

    private Bitmap mSpecialDrop = null;

    private Bitmap mRainbow = null;

    // 8 columns by 16 rows, of which rows 7..15 are drawn
    private bombObject[] Grid = new bombObject[128];
    private Rect GridRect = null;

    private double gameTimer = 0.0;
    private int BombCount = 0;
    private int HiScore = 0;
    private boolean newRecordScore = false;
    private int Score = 0;
    private boolean enableSounds = true;

    private int bonusLetterFlags = 0;
    private int bonusStatus = 0;

    /** Number of games played */
    private int GameCount = 100;

    // Comment line shown on the menu screen
    private String DescComment = "";

    // The sequence of spinner bonuses
    private int[] spinnerChoices = null;
    // Current scroll position of the spinner
    private double spinnerPos = 0;

    // Timer to display swipe limited text
    private double showSwipedTimer = 0;

    /** used to access resources */
    private final Context mContext;
    private final Random rand;

    /**
     * Draws the Bomb grid
     *
     * @param c
     */
    private void DrawGrid(Canvas c) {
        int fontHeight = 0;

        int row = 7;
        int col = 0;
        int xLeft = xOffset;
        // Drawing starts one tile above yOffset at row 7. Rows 7..15 are then clipped by GridRect,
        // so only what falls inside the grid area is shown.
        int yTop = yOffset - tileWidth;
        int bottomLimit = yOffset - 12;

        int ropeY = yOffset - 12;
        int ropeLength = 0;
        int pos = 0;

        int bonusY = ropeY - tileWidth;

        // The save here pairs with the restore at the end, which removes the clipRect applied to
        // the grid before the next draw.
        c.save();

        // Draw the labels for score and bombs, each centred in its half of the screen
        String tmpStr = mContext.getText(R.string.scoretext).toString();
        mFontPaintLarge.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);

        // This centres the label within the left half. With a width of 455 the half is 227, and a
        // 100 pixel wide label starts at (227 - 100) >> 1 = 63. xpos2 applies the same rule and
        // then shifts into the right half.
        int xpos = ((mCanvasWidth>>1) - fontRect.width())>> 1;
        fontHeight = fontRect.height();

        String tmpStr2 = mContext.getText(R.string.bombstext).toString();
        mFontPaintLarge.getTextBounds(tmpStr2, 0, tmpStr2.length(), fontRect);

        int xpos2 = ((mCanvasWidth>>1) - fontRect.width())>> 1;
        xpos2 = xpos2 + (mCanvasWidth>>1);

        // Both labels share one baseline, taken from the taller of the two.
        if (fontRect.height() > fontHeight) {
            fontHeight = fontRect.height();
        }

        c.drawText(tmpStr, xpos, fontHeight, mFontPaintLarge);
        c.drawText(tmpStr2, xpos2, fontHeight, mFontPaintLarge);

        // Draw the score and bombcount
        tmpStr = String.valueOf(Score);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);

        xpos = ((mCanvasWidth>>1) - fontRect.width())>> 1;
        int fontHeight2 = fontRect.height();

        tmpStr2 = String.valueOf(BombCount);
        mFontPaintSmall.getTextBounds(tmpStr2, 0, tmpStr2.length(), fontRect);

        if (fontRect.height() > fontHeight2) {
            fontHeight2 = fontRect.height();
        }

        xpos2 = ((mCanvasWidth>>1) - fontRect.width())>> 1;
        xpos2 = xpos2 + (mCanvasWidth>>1);

        // If the value line would reach the bonus row, the second height is dropped so the values
        // sit 5 pixels under the labels.
        if ((fontHeight+fontHeight2+5) > bonusY) {
            fontHeight2 = 0;
        }
        c.drawText(tmpStr, xpos, fontHeight+fontHeight2+5, mFontPaintSmall);
        c.drawText(tmpStr2, xpos2, fontHeight+fontHeight2+5, mFontPaintSmall);

        // rope draw before bonus itself
        ropeLength = (int) ((float) mCanvasWidth * (float) (gameTimer / 60.0));

        Rect src = new Rect(0, 0, ropeLength, 10);
        Rect dest = new Rect(0, bottomLimit, ropeLength, yOffset - 2);
        c.drawBitmap(mRopeImage, src, dest, null);

        if (bonusStatus == 0) {
            // Draw the collected letters, grey ones for the rest
            if ((bonusLetterFlags & 16) != 0) {
                c.drawBitmap(Bombs[40], bonusXOffset, bonusY, null);
            } else {
                c.drawBitmap(mBGreyImage, bonusXOffset, bonusY, null);
            }
            if ((bonusLetterFlags & 8) != 0) {
                c.drawBitmap(Bombs[41], bonusXOffset + tileWidth, bonusY, null);
            } else {
                c.drawBitmap(mOGreyImage, bonusXOffset + tileWidth, bonusY, null);
            }
            if ((bonusLetterFlags & 4) != 0) {
                c.drawBitmap(Bombs[42], bonusXOffset + (2 * tileWidth), bonusY, null);
            } else {
                c.drawBitmap(mNGreyImage, bonusXOffset + (2 * tileWidth), bonusY, null);
            }
            if ((bonusLetterFlags & 2) != 0) {
                c.drawBitmap(Bombs[43], bonusXOffset + (3 * tileWidth), bonusY, null);
            } else {
                c.drawBitmap(mUGreyImage, bonusXOffset + (3 * tileWidth), bonusY, null);
            }
            if ((bonusLetterFlags & 1) != 0) {
                c.drawBitmap(Bombs[44], bonusXOffset + (4 * tileWidth), bonusY, null);
            } else {
                c.drawBitmap(mSGreyImage, bonusXOffset + (4 * tileWidth), bonusY, null);
            }
        
        } else if (bonusStatus == 1) {
            // Spinner running: draw the current item and the start of the next one
            int item1 = (int) spinnerPos / tileWidth;
            int item1pos = (int) spinnerPos % tileWidth;
            int item2 = item1 + 1;
            int item1Height = tileWidth - item1pos;
            // The last item is followed by the first, so the strip scrolls in a loop.
            if (item2 >= spinnerChoices.length) {
                item2 = 0;
            }

            Rect src1 = new Rect(0, item1pos, mCanvasWidth, tileWidth);
            Rect dest1 = new Rect(0, bonusY, mCanvasWidth, bonusY + item1Height);
            DrawBonusText(item1, src1, dest1, c);

            // When item1pos is 0, item1 fills the whole slot and there is no second slice to draw.
            if (item1pos != 0) {
                Rect src2 = new Rect(0, 0, mCanvasWidth, tileWidth - item1Height);
                Rect dest2 = new Rect(0, bonusY + item1Height, mCanvasWidth, bottomLimit);
                DrawBonusText(item2, src2, dest2, c);
            }

        } else {
            int item1 = (int) spinnerPos / tileWidth;
            Rect src1 = new Rect(0, 0, mCanvasWidth, tileWidth);
            Rect dest1 = new Rect(0, bonusY, mCanvasWidth, bottomLimit);
            DrawBonusText(item1, null, dest1, c);
        }

        // Draw the sparks around the ends of the rope
        int frame = rand.nextInt(20);
        int framex = (frame & 0x3) << 6;
        // Each sheet frame is 64x64, four per row, so the row offset is (frame / 4) * 64, written
        // as (frame & 0xFC) << 4. For example, frame 13 gives framex = 1 << 6 = 64 and framey = 12
        // << 4 = 192, which is column 1, row 3. Since nextInt(20) returns 0..19, the spark sheet
        // must hold five rows.
        int framey = (frame & 0xFC) << 4;
        Rect src1 = new Rect(framex, framey, framex + 64, framey + 64);
        // The sparks are centred on the rope's moving end, 36 pixels square.
        Rect dest1 = new Rect(ropeLength - 18, yOffset - 26, ropeLength + 18, yOffset + 10);
        c.drawBitmap(mSparks, src1, dest1, null);

        // Draw the Bomb Grid
        c.clipRect(GridRect);
        
        while (row < 16) {
            while (col < 8) {
                pos = row * 8 + col;
                int bombID = Grid[pos].color;

                // animState: 0 normal, 1 roll up, 2 explode, 3 slide left, 4 slide right
                int offset = 0;
                // Only rolling and sliding cells take an offset. Exploding and resting cells are
                // drawn at their own tile.
                if (Grid[pos].animState != 0 && Grid[pos].animState != 2) {
                    offset = (int) Grid[pos].animPos;
                }
                // State 3 slides left, so its offset moves the tile the other way.
                if (Grid[pos].animState == 3) {
                    offset = -offset;
                }

                // A colour outside the Bombs array leaves the cell empty. It is neither drawn nor
                // treated as an error.
                if ((bombID >= 0) && (bombID < Bombs.length)) {
                    if (Grid[pos].animState == 2) {
                        // Draw the current explosion frame
                        frame = (int) Grid[pos].animPos & 0x0F;
                        framex = (frame & 0x3) << 6;
                        framey = (frame & 0xFC) << 4;

                        dest1 = new Rect(xLeft, yTop, xLeft + tileWidth, yTop + tileWidth);
                        src1 = new Rect(framex, framey, framex + 64, framey + 64);
                        c.drawBitmap(mExplosion, src1, dest1, null);
                    } else {
                        Bitmap dBomb = Bombs[bombID];
                        // A rolling cell moves vertically. Every other non-exploding state moves
                        // horizontally.
                        if (Grid[pos].animState == 1) {
                            c.drawBitmap(dBomb, xLeft, yTop + offset, null);
                        } else {
                            c.drawBitmap(dBomb, xLeft + offset, yTop, null);
                            // Draw the wrapped copy on the other side also
                            if ((Grid[pos].animState == 3) && (col == 0)) {
                                c.drawBitmap(dBomb, xLeft + offset + gWidthPixel, yTop, null);
                            } else if ((Grid[pos].animState == 4) && (col == 7)) {
                                c.drawBitmap(dBomb, xLeft + offset - gWidthPixel, yTop, null);
                            }
                        }
                    }
                } 
                col++;
                xLeft = xLeft + tileWidth;
            }
            col = 0;
            row++;
            xLeft = xOffset;
            yTop = yTop + tileWidth;
        }

        if (showSwipedTimer > 0) {
            c.drawBitmap(mSwipeImage, 0, mCanvasHeightEighth * 3, null);
        }

        c.restore();
    }

    /**
     * Draw the approriate bonus text at the given position
     */
    private void DrawBonusText(int item, Rect src, Rect dest, Canvas c ) {
        // Need to check the array bounds
        if (item < 0 || item >= spinnerChoices.length) {
            item = 0;
        }

        int realItem = spinnerChoices[item];
        switch (realItem) {
        case 0:
            c.drawBitmap(mDud, src, dest, null);                
            break;
        case 1:
            c.drawBitmap(m500pts, src, dest, null);                
            break;
        case 2:
            c.drawBitmap(m15secs, src, dest, null);                
            break;
        case 3:
            c.drawBitmap(m30secs, src, dest, null);                
            break;
        case 4:
            c.drawBitmap(m45secs, src, dest, null);                
            break;
        case 5:
            c.drawBitmap(mFullTime, src, dest, null);                
            break;
        case 6:
            c.drawBitmap(mLessColor, src, dest, null);                
            break;
        case 7:
            c.drawBitmap(mScore2x, src, dest, null);                
            break;
        case 8:
            c.drawBitmap(mSpeedUp, src, dest, null);                
            break;
        case 9:
            c.drawBitmap(mAllSpecials, src, dest, null);                
            break;
        case 10:
            c.drawBitmap(mColorDrop, src, dest, null);                
            break;
        case 11:
            c.drawBitmap(mBonusDrop, src, dest, null);                
            break;
        case 12:
            c.drawBitmap(mSuperNova, src, dest, null);                
            break;
        case 13:
            c.drawBitmap(mRainbow, src, dest, null);                
            break;
        case 14:
            c.drawBitmap(mSpecialDrop, src, dest, null);                
            break;
        // Unknown bonus codes draw as a dud.
        default:
            c.drawBitmap(mDud, src, dest, null);                
        }        
    }

    /**
     * Draw the main menu screen
     * 
     * @param canvas
     */
    private void DoDrawMenu(Canvas canvas) {
        canvas.drawBitmap(mBackgroundImage, 0, 0, null);
        canvas.drawBitmap(mLogoImage, 0, mCanvasHeightEighth, null);
        canvas.drawBitmap(mPlayImage, 0, mCanvasHeightEighth * 2, null);

        canvas.drawBitmap(mHighScoreImage, 0, mCanvasHeightEighth * 3, null);
        String tmpStr = String.valueOf(HiScore);
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);

        // The high score is centred across the full width, unlike the half-width centring in the
        // grid header.
        int xpos = (mCanvasWidth - fontRect.width())/2;
        canvas.drawText(tmpStr, xpos, mCanvasHeightEighth * 4, mFontPaintSmall);

        // Draw the top awards
        DrawAwardsMenu(canvas, mCanvasHeightEighth * 4);

        // Draw the header stat page button
        canvas.drawBitmap(mStatButton, mCanvasWidth - tileWidth, mCanvasHeightEighth * 4, null);

        // Draw the menu comment
        if (DescComment != null && DescComment.length() > 0) {
            // The comment is skipped when it is null or empty, so nothing is drawn for it.
            canvas.drawText(DescComment, tileWidth + 10, mCanvasHeight - 32, mFontPaintSmallest);
        }

        // Draw the reset count message
        tmpStr = mContext.getText(R.string.resetmsg).toString() + String.valueOf(GameCount);
        canvas.drawText(tmpStr, tileWidth + 10, mCanvasHeight - 20, mFontPaintSmallest);

        // Only one of the sound and mute icons is drawn, in the bottom left corner, depending on
        // enableSounds.
        if (enableSounds) {
            canvas.drawBitmap(mSound, 0, mCanvasHeight - tileWidth, null);
        } else {
            canvas.drawBitmap(mMute, 0, mCanvasHeight - tileWidth, null);
        }
        canvas.drawBitmap(mQuestionMark, mCanvasWidth - tileWidth, mCanvasHeight - tileWidth, null);
    }

    /**
     * Draw the paused screen
     * 
     * @param canvas
     */
    private void DoDrawPaused(Canvas canvas) {
        canvas.drawBitmap(mBackgroundImage, 0, 0, null);
        canvas.drawBitmap(mLogoImage, 0, mCanvasHeightEighth, null);
        canvas.drawBitmap(mPausedImage, 0, mCanvasHeightEighth * 2, null);
    }

    /**
     * Draw the instructions screen
     * 
     * @param canvas
     */
    private void DoDrawInstructions(Canvas canvas) {
        canvas.drawBitmap(mBackgroundImage, 0, 0, null);
        canvas.drawBitmap(mLogoImage, 0, 0, null);

        // Now write down all the available help text
        int top = mCanvasHeightEighth + 20;

        // How long to leave between lines - 32 pixels scaled from a 480 wide screen
        int rowheight = (int) (mCanvasWidth * ((double) 32) / 480);

        String tmpStr = mContext.getText(R.string.help1).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);

        int xpos = (mCanvasWidth - fontRect.width()) >> 1;

        canvas.drawText(tmpStr, xpos, top, mFontPaintSmall);
        // The unary plus has no effect, so this just advances one row.
        top += +rowheight;

        tmpStr = mContext.getText(R.string.help2).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += +rowheight;

        tmpStr = mContext.getText(R.string.help3).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += +rowheight;

        tmpStr = mContext.getText(R.string.help4).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += +rowheight;

        tmpStr = mContext.getText(R.string.help5).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += +rowheight;

        tmpStr = mContext.getText(R.string.help6).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += +rowheight;

        tmpStr = mContext.getText(R.string.help7).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += +rowheight;

        tmpStr = mContext.getText(R.string.help8).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += +rowheight;

        tmpStr = mContext.getText(R.string.help9).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        // Two row heights are added to leave a blank line before the next block of text.
        top += +rowheight + rowheight;

        tmpStr = mContext.getText(R.string.help10).toString();
        mFontPaintSmall.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmall);
        top += +rowheight + rowheight;

        tmpStr = mContext.getText(R.string.help11).toString();
        // The last help line uses the smallest font, so it is measured with that same paint.
        mFontPaintSmallest.getTextBounds(tmpStr, 0, tmpStr.length(), fontRect);
        canvas.drawText(tmpStr, (mCanvasWidth - fontRect.width()) >> 1, top, mFontPaintSmallest);
    }

    /**
     * Draw the game over screen
     * 
     * @param canvas
     */
    private void DoDrawGameOver(Canvas canvas) {
        // The game over screen draws the frozen game underneath first, then overlays the result
        // images.
        DoDrawGame(canvas);
        canvas.drawBitmap(mTimeUpImage, 0, mCanvasHeightEighth * 2, null);

        if (newRecordScore) {
            canvas.drawBitmap(mNewHighScoreImage, 0, mCanvasHeightEighth * 4, null);
        }

        DrawAwardsCurrent(canvas, mCanvasHeightEighth * 5);
    }

    /**
     * Draw the ask quit screen
     * 
     * @param canvas
     */
    private void DoDrawAskQuit(Canvas canvas) {
        canvas.drawBitmap(mBackgroundImage, 0, 0, null);
        canvas.drawBitmap(mQuitImage, 0, mCanvasHeightEighth * 2, null);
        canvas.drawBitmap(mYesImage, 0, mCanvasHeightEighth * 4, null);
        // The No button starts at the horizontal middle, and Yes starts at the left edge.
        canvas.drawBitmap(mNoImage, (mCanvasWidth / 2), mCanvasHeightEighth * 4, null);
    }

}
