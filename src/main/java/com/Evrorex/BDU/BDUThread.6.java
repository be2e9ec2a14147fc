package com.Evrorex.BDU;

import android.content.Context;

import java.util.Random;

/**
 * Game thread for BDU. It handles player input (clicks and swipes), the game
 * timer, the bonus spinner and the end-of-game statistics and awards.
 */
public class BDUThread extends Thread {
    private int mMode = 0;//Game state = Main menu
    private boolean hasFocus = true;
    private long mLastTime;//time when we last did updatephysics
    private long mLastActionTime;
    private int mCanvasHeight = 320;
    private int mCanvasWidth = 455;
    private int mCanvasHeightEighth = 56;
    private int gWidthPixel=320;
    //Locations of the game grid
    private int xOffset=0;
    private int yOffset=0;
    private int tileWidth=gWidthPixel/8;

    private final Context mContext;
     
    //Sound manager
    private SoundManager mSoundManager = null;
    private long mPrevClickSound=0;

    //Array of grid objects
    private bombObject Grid[]= new bombObject[128];

    //Timer for general menu/animation
    private double displayTimer=0;
    //Timer for game
    private double gameTimer=0;
    //Random number generator
    private final Random rand;
    //Number of bombs created in a game
    private int BombCount=0;
    //Number of chains we have destroyed
    private int ChainCount=0;

    //Rainbow tiles chance vars
    private int RainbowCount=0;
    private int RainbowChance=0;
    private int SpeedCount=0;
    private int BonusCount=0;
    private int TimeCount=0;
    
    //Hi scores for display
    private int HiScore=0;
    private int HiBombs=0;
    private int HiChain=0;
    private int MaxHiScore=0;
    private int MaxHiBombs=0;
    private int MaxHiChain=0;
    private boolean newRecordScore=false;
    //When we played a mid game beeping noise
    private int lastBeep=11;

    //What your total score is
    private int Score=0;
    
    private boolean enableSounds=true;//Turn sounds on/off
        
    //Flags for the collected bonus letters
    private int bonusLetterFlags=0;
    //Flags for the active bonuses
    private int bonusFlags=0;
    
    private int bonusStatus=0;
    
    //Vars for the menu
    private int MaxGameCount=0;
    //Flag for total awards
    private int TotalAwards=0;
    //Flags for current awards
    private int CurrentAwards=0;
    //Time played in seconds
    private double gameTime=0;
    private double MaxGameTime=0;
    private String DescComment="";
    private boolean hasMistakes=false;
    private long prevTime=0;
    
    //Vars for the spinner
    private int[] spinnerChoices = null;
    private double spinnerPos=0;
    private double spinnerVelocity=0;
    private double spinnerTimer=0;
    
    private double showSwipedTimer=0;
    
    private double bonusTimer=0;
    private boolean swipedFlag=false;
    
    //Variables to see if we have done the 2 sets of bonuses in order
    private boolean bonusInOrder=false;

    //Progress through the swipe sequences of the cheats
    private int cheattime=0;
    private int cheatblack=0;
    private int cheatrainbow=0;
    private int cheatspeed=0;
    private int cheatbonus=0;

    void SwipeLeft(float x, float y) {
        // The y bound is inclusive at yOffset+gWidthPixel, which gives ypos 8; the ypos>=8 test
        // below rejects that edge.
        if(y<yOffset || y>yOffset+gWidthPixel) return;
        int ypos=((int)y-yOffset)/tileWidth;
        if(ypos<0 || ypos>=8) return;
        // Any swipe inside the grid counts as player activity and stops the idle "no more moves"
        // hint from being armed.
        swipedFlag=true;
        // Cheat sequences advance one step per swipe and reset on any wrong row. Left swipes drive
        // steps 0 and 3-5 of cheattime; SwipeRight drives the rest.
        if(cheattime==0 && ypos == 0)cheattime++;
        else if(cheattime == 3 || cheattime == 4 || cheattime == 5){
            if(ypos == 2)cheattime++;
            else cheattime=0;
        }else{cheattime=0;}
        
        // A left swipe breaks the black sequence because it is made only of right swipes.
        cheatblack = 0;
        
        if(cheatrainbow == 0 && ypos == 0)cheatrainbow++;
        else if(cheatrainbow == 1 ){
            if(ypos == 2)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 2 ){
            if(ypos == 4)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 3 ){
            if(ypos == 6)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 4 ){
            if(ypos == 1)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 5 ){
            if(ypos == 3)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 6 ){
            if(ypos == 5)cheatrainbow++;
            else cheatrainbow=0;
        }else if(cheatrainbow == 7 ){
            // The rainbow sequence is eight left swipes on rows 0,2,4,6,1,3,5,7. It sets bonus
            // flag 64 and RainbowCount to 10.
            if(ypos == 7){
                bonusFlags|=64;
                RainbowCount=10;
                cheatrainbow=0;
            }else cheatrainbow=0;
        }
        

        // Speed steps 1,3,4,6 are left swipes; steps 0,2,5,7 are taken in SwipeRight. Any other
        // state resets here.
        if(cheatspeed==1 || cheatspeed==3 ){
            if( ypos==2)cheatspeed++;
            else cheatspeed=0;
        }else if(cheatspeed==4 || cheatspeed==6 ){
            if(ypos==0)cheatspeed++;
            else cheatspeed=0;
        }else cheatspeed=0;
        
        // Bonus steps 1,4,5 are left swipes; steps 0,2,3,6 are taken in SwipeRight.
        if(cheatbonus == 1 ){
            if(ypos==4){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else if(cheatbonus == 4 ){
            if(ypos==0){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else if(cheatbonus == 5 ){
            if(ypos==6){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else cheatbonus=0;
        
        
        
        // Swipe rows map to grid rows 8-15 (indices 64-127), so the swipeable playfield is the
        // lower half of the 128-entry Grid array.
        ypos+=8;
        int pos=ypos*8;
        //If any of them are active return
        for(int i=0;i<8;i++){
            // The row is left alone if any tile is still animating or is empty (negative color),
            // so a swipe never restarts a half-finished animation.
            if(Grid[i+pos].animState != 0 || Grid[i+pos].color<0)return;
        }
        //For each tile on the row
        for(int i=0;i<8;i++){
            // animState 3 marks a left shift; SwipeRight uses 4. Delay and position are reset so
            // every tile in the row starts its animation together.
            Grid[i+pos].animState=3;
            Grid[i+pos].animDelayCount=0;
            Grid[i+pos].animPos = 0;
        }
        gameTimer-=0;
    }

    void SwipeRight(float x, float y) {
        if(y<yOffset || y>yOffset+gWidthPixel) return;
        int ypos=((int)y-yOffset)/tileWidth;
        if(ypos<0 || ypos>=8) return;
        swipedFlag=true;
        // cheattime needs left row 0, right row 1 twice, left row 2 three times, then right row 3
        // three times; the tenth swipe, on any row, sets gameTimer to 60.
        if(cheattime == 1 ||cheattime == 2){
            if(ypos == 1)cheattime++;
            else cheattime=0;
        }else if(cheattime == 6 ||cheattime == 7||cheattime == 8){
            if(ypos == 3)cheattime++;
            else cheattime=0;
        }else if(cheattime==9){
            gameTimer=60;
            cheattime=0;
        }
        else cheattime = 0;
        
        // Eight right swipes on rows 7,7,6,6,5,5,4,4 set BombCount to 3000.
        if(cheatblack == 0){
            if(ypos==7)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 1){
            if(ypos==7)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 2){
            if(ypos==6)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 3){
            if(ypos==6)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 4){
            if(ypos==5)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 5){
            if(ypos==5)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 6){
            if(ypos==4)
                cheatblack++;
            else cheatblack=0;
        }else if(cheatblack == 7){
            if(ypos==4){
                BombCount=3000;
                cheatblack=0;
            } else cheatblack=0;
        }
        // A right swipe breaks the rainbow sequence because it is made only of left swipes.
        cheatrainbow = 0;
        
        if(cheatspeed==0 || cheatspeed==2){
            if(ypos==2)cheatspeed++;
            else cheatspeed=0;
        }else if(cheatspeed==5){
            if(ypos==7)cheatspeed++;
            else cheatspeed=0;
        }else if(cheatspeed==7){
            // Completing the speed sequence sets bonus flag 2 for 60 seconds. bonusTimer expiry in
            // updateGame clears all flags below 0xC0.
            if(ypos==7){
                bonusFlags|=2;
                bonusTimer=60;
                cheatspeed=0;
            } else cheatspeed=0;
        }
        
        
        if(cheatbonus == 0 ){
            if(ypos==1){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else if(cheatbonus == 2 ){
            if(ypos==2){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else if(cheatbonus == 3 ){
            if(ypos==3){
                cheatbonus++;
            }else{
                cheatbonus=0;
            }
        }else if(cheatbonus==6){
            // Completing the bonus sequence sets bonus flag 8 for 15 seconds.
            if(ypos==0){
                bonusFlags|=8;
                bonusTimer=15;
                cheatbonus=0;
            }else{
                cheatbonus=0;
            }
        }else cheatbonus=0;

        ypos+=8;
        int pos=ypos*8;

        for(int i=0;i<8;i++){
            if(Grid[i+pos].animState != 0 || Grid[i+pos].color<0)return;
        }
        //For each tile on the row
        for(int i=0;i<8;i++){
            // animState 4 marks a right shift of the whole row.
            Grid[i+pos].animState=4;
            Grid[i+pos].animDelayCount=0;
            Grid[i+pos].animPos = 0;
        }       
        gameTimer-=0;
    }

    private void HandleClickGame(int x, int y) {
        if(x<xOffset || x>xOffset+gWidthPixel||y<yOffset || y>yOffset+gWidthPixel) return;
        // Integer division maps pixels to tiles; with tileWidth 40, x=xOffset+95 gives column 2. x
        // or y equal to the upper bound gives 8, which DoSelect receives as is.
        int xpos=(x-xOffset)/tileWidth;
        int ypos=(y-yOffset)/tileWidth;
        DoSelect(xpos, ypos);
    }
    //Handle the main menu click
    private void HandleClickMenu(int x,int y){
        if(mMode==1){
            if(y >= (int)(mCanvasHeightEighth*2.0) && y < (int)(mCanvasHeightEighth*3.0)){
                NewGame();
            }
            
            //Quit button
            if(y >= (int)(mCanvasHeightEighth*4.0) && y < (int)(mCanvasHeightEighth*4.0)+tileWidth  && x > mCanvasWidth-tileWidth){
                SetState(7);
            }
            
            //Achievements clicks
            int py=(mCanvasHeightEighth*4)+tileWidth;
            // The badge panel is a 4x4 grid of cells 1.5 tiles wide, spanning 6 tiles. With
            // tileWidth 40, a cell is 60 px and the panel 240 px.
            int t3=(int)(tileWidth*6.0);
            int px=tileWidth;
            
            int t2 = (int)(tileWidth*1.5);
            
            if(y >= py && y < (py+t3) && x >= px && x < (px+t3)){
                int posy = (y-py)/t2;
                int posx = (x-px)/t2;
               
                if(posy==0){//Badges
                    if(posx==0){
                        // Thresholds are checked from highest down, so only the top badge earned
                        // is described.
                        if(MaxHiScore > 100000) DescComment=mContext.getText(R.string.descinf).toString();
                        else if(MaxHiScore > 50000) DescComment=mContext.getText(R.string.desc50t).toString();
                        else if(MaxHiScore > 25000) DescComment=mContext.getText(R.string.desc25t).toString();
                        else if(MaxHiScore > 10000) DescComment=mContext.getText(R.string.desc10t).toString();
                        else DescComment="";
                        
                    }
                    if(posx==1){
                        //Minutes
                        if(MaxGameTime > 420) DescComment=mContext.getText(R.string.desctime).toString()+" 7"+mContext.getText(R.string.descminutes).toString();
                        else if(MaxGameTime > 300) DescComment=mContext.getText(R.string.desctime).toString()+" 5"+mContext.getText(R.string.descminutes).toString();
                        else if(MaxGameTime > 180) DescComment=mContext.getText(R.string.desctime).toString()+" 3"+mContext.getText(R.string.descminutes).toString();
                        else DescComment="";
                    }
                    
                    if(posx==2){
                        DescComment=mContext.getText(R.string.descandroid).toString();
                    }
                    
                    if(posx==3){
                        if((TotalAwards & 1)!=0)DescComment=mContext.getText(R.string.descblack).toString();
                        else DescComment="";
                    }
                    
                }
                
                if(posy==1){//Badges
                    //perfect
                    if(posx==0){
                        if((TotalAwards & 16)!=0)DescComment=mContext.getText(R.string.descperfect).toString();
                        else DescComment="";
                    }
                    if(posx==1){
                        // The 10x text needs both the rainbow award bit (2) and RainbowCount above
                        // 10.
                        if(RainbowCount>10&&(TotalAwards & 2)!=0)DescComment=mContext.getText(R.string.descrainbow).toString()+" 10x";
                        else if((TotalAwards & 2)!=0)DescComment=mContext.getText(R.string.descrainbow).toString();
                        else DescComment="";
                    }
                    if(posx==2){
                        if((TotalAwards & 128)!=0)DescComment=mContext.getText(R.string.descbonus).toString();
                        else DescComment="";
                    }
                    if(posx==3){
                        if(MaxGameCount>250)DescComment=mContext.getText(R.string.descplayer1).toString()+" 250"+mContext.getText(R.string.descplayer2).toString();
                        else DescComment="";
                    }
                    
                }
                
                if(posy==2){//Badges
                    if(posx==0){
                        if((TotalAwards & 32)!=0)DescComment=mContext.getText(R.string.descivan).toString()+" 2 secs";
                        else DescComment="";
                    }
                    if(posx==1){
                        if(SpeedCount>10)DescComment=mContext.getText(R.string.descwarp).toString()+" 15 secs 10x";
                        else if((TotalAwards & 8)!=0)DescComment=mContext.getText(R.string.descwarp).toString()+" 15 secs";
                        else DescComment="";
                    }
                    if(posx==2){
                        if((TotalAwards & 64)!=0)DescComment=mContext.getText(R.string.descnova).toString();
                        else DescComment="";
                    }
                    if(posx==3){
                        if((TotalAwards & 4)!=0)DescComment=mContext.getText(R.string.desctetris).toString();
                        else DescComment="";
                    }
                    
                }
            }
            
            //Sounds button
            if(y>mCanvasHeight-tileWidth && x<tileWidth){
                enableSounds=!enableSounds;
                SetSound(enableSounds);
            }
            
            if(y>mCanvasHeight-tileWidth && x>mCanvasWidth-tileWidth){
                SetState(6);
            }
        }
    }
    private void HandleClickPause(int x,int y){
        unpause();
        SetState(2);
    }
    private void HandleClickInstructions(int x,int y){
        SetState(1);
    }
    private void HandleClickStats(int x,int y){
        SetState(1);//main menu
    }
    private void HandleClickGameOver(int x,int y){
        if(mMode != 3){return;}
    }
    private void HandleClickAskQuit(int x,int y){
        if(y >= mCanvasHeightEighth*4 && y < mCanvasHeightEighth*5){
            if(x < mCanvasWidth/2){//Yes
                SetState(1);
            }else{//No
                // The resume time is pushed 100 ms ahead. updatePhysics returns while mLastTime is
                // in the future, so time spent on the quit prompt is not charged to the game
                // timer.
                mLastTime = System.currentTimeMillis()+100;
                mLastActionTime=mLastTime;
                prevTime=mLastTime;
                mPrevClickSound=mLastTime;
                SetState(2);
            }
            
        }
    }
	/**
	 * Figures out real time elapsed since last invocation, and updates the
	 * animation accordingly.
	 */
	private void updatePhysics() {
		if(hasFocus){
                    long now = System.currentTimeMillis();

                    // Also covers a backward clock change: no time is taken until the clock passes
                    // mLastTime again.
                    if (mLastTime > now) return;
                    double elapsed = (double) ((now - mLastTime) / 1000.0);

                    if (elapsed<=0) return;
                    mLastTime = now;

                    gameTime += elapsed;
                    displayTimer += elapsed;
                    switch(mMode){
                        default:break;
                        case 2:updateGame(elapsed,now);break;//game play
                        case 3:updateGameOver(elapsed);break;
                    }
                    if(mMode!=2){
                        try {
                            // Outside gameplay the loop is slowed to about ten updates a second.
                            Thread.sleep(100);//idle/menu
                        }catch (InterruptedException e) {}
                    }
                }
	}

    private void updateGame(double elapsed, long now) {
        Animate(elapsed);
        gameTimer -= elapsed;
        if(gameTimer <= 0){
            gameTimer = 0;
            SetGameOver();
        }else{
            //Beep once a second during the last seconds of the game
            if(gameTimer > 11) lastBeep = 11;
            if((int)gameTimer < (int)lastBeep){
                if(mSoundManager!=null && enableSounds )mSoundManager.playSound(5);
                lastBeep = (int)gameTimer;
            }

            if(swipedFlag==false){
                if(showSwipedTimer >0)
                {
                    showSwipedTimer-=elapsed;
                    if(showSwipedTimer <0){
                        showSwipedTimer=0;
                        swipedFlag=true;
                    }
                }else if((now - mLastActionTime)/1000.0 > 15.0){
                    if(CheckNoMore())showSwipedTimer = 5.0;
                }
            }
            
            switch(bonusStatus){
                default:break;
                case 0:
                    // 31 is the five low bits, one per bonus letter. The award needs a second full
                    // set while bonusInOrder is still true, because it is first set only after one
                    // set completes.
                    if(bonusLetterFlags == 31){
                        //We completed both sets in order
                        if(bonusInOrder==true){
                            CurrentAwards|=128;
                            BonusCount++;
                            SetBonusCount(BonusCount);
                        }
                        bonusLetterFlags=0;
                        bonusInOrder=true;
                        
                        
                        //Setup the spinner
                        bonusStatus=1;
                        // spinnerPos is in pixels, one tileWidth per choice. It starts on a random
                        // choice and wraps modulo choices*tileWidth.
                        spinnerPos=rand.nextInt(spinnerChoices.length)*tileWidth;
                        spinnerVelocity=5*tileWidth;
                    }
                    break;
                case 1://Spin the wheel
                    int oldpos=(int)spinnerPos/tileWidth;
                    spinnerPos+=spinnerVelocity;
                    if(spinnerPos >= spinnerChoices.length*tileWidth)spinnerPos-=spinnerChoices.length*tileWidth;
                    //Play clicking noise
                    int newpos=(int)spinnerPos/tileWidth;
                    if(oldpos!=newpos){
                        // Clicks are limited to one per 100 ms and muted in the last 10 seconds,
                        // so they do not mix with the countdown beeps.
                        if( mLastTime-mPrevClickSound >100 && gameTimer > 10){
                            if(mSoundManager!=null && enableSounds)mSoundManager.playSound(3);
                            mPrevClickSound=mLastTime;
                        }
                    }
                    
                    
                    // Velocity is in pixels per update but decays by 50 per second. The wheel
                    // stops only once it is at the minimum speed of 2 and within 5 px of a choice
                    // boundary, then snaps to that choice.
                    spinnerVelocity-=50*elapsed;
                    if(spinnerVelocity<2){
                        spinnerVelocity=2;
                        if(((int)spinnerPos%tileWidth) <=5){
                            bonusStatus=2;
                            spinnerPos=((int)spinnerPos/tileWidth)*tileWidth;
                            spinnerTimer=0;
                            HandleBonus((int)spinnerPos/tileWidth);
                        }
                    }
                    break;
                case 2:
                    spinnerTimer+=elapsed;
                    // The result stays shown for 3 seconds before the letters can start a new
                    // spin.
                    if(spinnerTimer > 3)bonusStatus=0;
                    break;
            }
            if(bonusTimer>0){
                bonusTimer-=elapsed;
                if(bonusTimer<0){
                    bonusTimer=0;
                    // Only bits 64 and 128 (0xC0) survive expiry. These are the rainbow state
                    // flags the game-over awards read.
                    bonusFlags&=0xC0;
                }
            }
        }
    }

    private void SetGameOver(){
        if(mSoundManager!=null && enableSounds) mSoundManager.playSound(6);
        newRecordScore=false;
        SetState(3);
        displayTimer=0;
        // The best score is stored only when the session best is beaten, and the all-time best
        // only inside that branch. This assumes MaxHiScore >= HiScore.
        if(Score>HiScore){
            newRecordScore=true;
            HiScore=Score;//This game set new score
            SetHiScore(HiScore);
            if(Score>MaxHiScore){
                MaxHiScore=Score;//1 time set new max score
                SetMaxHiScore(Score);
            }
        }
        if(BombCount>HiBombs){
            HiBombs=BombCount;
            SetHiBombs(HiBombs);
            if(BombCount>MaxHiBombs){
                MaxHiBombs=BombCount;
                SetMaxHiBombs(BombCount);
            }
        }
        if(ChainCount>HiChain){
            HiChain=ChainCount;
            SetHiChain(HiChain);
            if(ChainCount>MaxHiChain){
                MaxHiChain=ChainCount;
                SetMaxHiChain(ChainCount);
            }
        }
        
        //Update menu stuff
        MaxGameCount++;
        SetMaxGameCount(MaxGameCount);
        if(gameTime>MaxGameTime){
            MaxGameTime=gameTime;
            //in seconds
            SetMaxGameTime((int)gameTime);
        }
        // Minutes are truncated: 299 seconds is 4 minutes and adds 1 to TimeCount, while 420
        // seconds adds 10.
        int gtime=(int)gameTime/60;//How many minutes played
        if(gtime>=7)TimeCount+=10;
        else if(gtime>=5)TimeCount+=5;
        else if(gtime>=3)TimeCount+=1;
        SetTimeCount(TimeCount);
        
        if(hasMistakes == false && Score > 15000) CurrentAwards|=16;
        if((bonusFlags&64)!=0)CurrentAwards|=2;
        
        //If you had the rainbow tile set and when that set was greater than 10 add to rainbow challenge
        if((CurrentAwards&2)!=0 && RainbowCount>10 && (bonusFlags&128)==0){
            RainbowChance++;
            SetRainbowChance(RainbowChance);
        }
        //Save current awards
        if((TotalAwards|CurrentAwards)!=TotalAwards){
            TotalAwards|=CurrentAwards;
            SetAwards(TotalAwards);
        }
    }

    private void updateGameOver(double elapsed) {
        // The game-over screen returns to the menu after 5 seconds; displayTimer was zeroed in
        // SetGameOver.
        if(displayTimer>5){
            SetState(1);
            displayTimer=0;
        }
    }
}
