/*
 * Keeps a 24-row by 80-column copy of a remote text screen by acting as a small VT100 terminal,
 * then sorts that screen into a numbered mode. processByte takes one received character per call.
 * It writes printable text into a text buffer and a parallel format buffer, follows cursor-move
 * escape sequences, detects insert mode and pushes row updates to the owning BInfinityNetwork. The
 * format buffer holds a text-mode letter ('N', 'B', 'R') for ordinary characters and the
 * line-drawing letter for box graphics, and the box, title and button detectors find their frames
 * from those letters. getMode runs the detectors in a fixed order and returns the first positive
 * code, and getRecovery turns a code into a keystroke string. setNetwork must be called before
 * processByte, because processByte reads the network on every byte.
 */
package com.tridium.andoverInfinity.comm;

import com.tridium.andoverInfinity.BInfinityNetwork;

import java.util.StringTokenizer;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BVt100
  extends BStruct
  implements Vt100Const {
  public Type getType() {
    return TYPE;
  }

  public static final Type TYPE = Sys.loadType(BVt100.class);

  /**
   * Processing starts in text mode with a blank screen of spaces whose format cells are all 'N'.
   */
  public BVt100() {
    state = READING_TEXT;
    screenBuffer = new ScreenBuffer();
  }

  public BInfinityNetwork getNetwork() {
    return network;
  }

  public void setNetwork(BInfinityNetwork network) {
    this.network = network;
  }

  
  /**
   * Returns the live cursor object of the screen buffer, not a snapshot, so a caller holding it
   * sees later cursor moves until setPos replaces it.
   */
  public CursorPosition getCursorPosition() {
    return screenBuffer.getPos();
  }

   /**
    * Returns everything collected since the last drain or initializeBackupBuffer, encoded with the
    * platform default charset by String.getBytes(). It then starts a new empty buffer, so each
    * collected byte is handed out once.
    */
   public byte [] getBackupBytes(){
     byte [] bytes=backup.toString().getBytes();
     backup=new StringBuffer();
     return bytes;
   }
   
   /**
    * Drops anything collected so far; processByte only appends to this buffer while the network
    * reports backup mode active.
    */
   public void initializeBackupBuffer(){
     backup=new StringBuffer();
   }
    
  /**
   * True when the last byte recorded in backup mode was a carriage return (13); it keeps its last
   * value while backup mode is off.
   */
  private boolean backupmodeNewLine=false;
  private ScreenBuffer screenBuffer;
  private StringBuffer escapeSequence;
  private StringBuffer possibleEscapeSequence;
  /**
   * Either READING_TEXT or READING_ESCAPE_SEQUENCE. An ESC byte switches to the second, and a
   * recognised or completed sequence switches back.
   */
  private int state;

  public boolean isBackupmodeNewLine() {
      return backupmodeNewLine;
  }

  /**
   * Consumes one received character. Bytes 7, 27, 14, 15, 0 and anything above 127 are handled
   * before the state switch, so they never reach the screen and are never appended to an open
   * escape sequence. Callers must feed characters in arrival order, because line, col, oldPosition
   * and the insert-mode counters carry over from call to call.
   */
  public void processByte(char newByte) { 
      // In backup mode every character, control bytes included, is captured raw before any screen
      // processing.
      if(network.getBackupModeActive()){
          backup.append(newByte); 
          if (newByte==13) backupmodeNewLine=true;
          else backupmodeNewLine=false;
          
      }
      
      // Cleared on every call, so isBell reports only whether the most recent byte was a BEL (7);
      // a BEL also marks the network as connected.
      bell = false;
      if (newByte == 7) {
          bell = true;
          network.setConnected(true);
      }
      else if (newByte == 27) {
          // ESC (27) always starts a fresh sequence and discards any unfinished one. The buffer
          // keeps the ESC itself, so charAt(1) is the first byte after it.
          state = READING_ESCAPE_SEQUENCE;
          escapeSequence = new StringBuffer();
          escapeSequence.append(newByte);
      }
      else if (newByte == 14) {
          // SO (14) and SI (15) switch the following bytes in and out of line-drawing
          // interpretation.
          readingGraphics = true;
      }
      else if (newByte == 15) {
          readingGraphics = false;
      }
      else if (newByte == 0) {
          // A NUL (0) records where the cursor was; a later cursor move back to exactly this
          // position turns on insert mode.
          insertModeCursorPosition = screenBuffer.getPos().newCopy();
          receivedNullCharacter = true;
          System.out.println("****** received null character-" +insertModeCursorPosition);
      }
      else if (newByte > 127) {
          //ignore these bytes
      }
      else {
        // Only bytes handled outside an escape sequence clear the NUL flag, so a NUL followed
        // directly by a cursor-move sequence can still be matched against
        // insertModeCursorPosition.
        if (state != READING_ESCAPE_SEQUENCE) receivedNullCharacter = false;
        switch (state) {
          case READING_TEXT: {
            // Any text byte breaks a run of contiguous cursor moves, so the next move only re-arms
            // the detector; insertMovesCount itself is left as it is.
            readyToCheckForInsertMoves=false;
            // check to see if we're reading a graphics char
            if (readingGraphics) {
              if (newByte == 'q') {
                 screenBuffer.write('-', line, col);
                 screenBuffer.writeFormat('-', line, col);
                 screenBuffer.pos.line = line;
                 screenBuffer.pos.col++;
              } else if (newByte == 'x') {
                 screenBuffer.write('|', line, col);
                 screenBuffer.writeFormat('|', line, col);
                 screenBuffer.pos.line = line;
                 screenBuffer.pos.col++;
              } else if (newByte == 'j') {
                 screenBuffer.write('|', line, col);
                 screenBuffer.writeFormat('j', line, col);
                 screenBuffer.pos.line = line;
                 screenBuffer.pos.col++;
              } else if (newByte == 'k') {
                 screenBuffer.write('|', line, col);
                 screenBuffer.writeFormat('k', line, col);
                 screenBuffer.pos.line = line;
                 screenBuffer.pos.col++;
              } else if (newByte == 'l') {
                 screenBuffer.write('|', line, col);
                 screenBuffer.writeFormat('l', line, col);
                 screenBuffer.pos.line = line;
                 screenBuffer.pos.col++;
              } else if (newByte == 'm') {
                 screenBuffer.write('|', line, col);
                 screenBuffer.writeFormat('m', line, col);
                 screenBuffer.pos.line = line;
                 screenBuffer.pos.col++;
              }
              col++;
            } else {
              // check for line feed
              if (newByte == 10) {
                // A line feed moves down one row and back to column 0. Below row 23 the row is
                // clamped to 23 and the buffers scroll up, which leaves a blank row 23; otherwise
                // the new row is cleared before use. For example, an LF on row 23 sets line to 24,
                // and it goes back to 23 when the buffers scroll.
                line ++;
                col = 0;
                if (line < 24) {
                  screenBuffer.clearLine(line);
                }  
                else {
                  line = 23;
                  screenBuffer.scrollBufferUp();
                }  
                screenBuffer.getPos().setLine(line);
                screenBuffer.getPos().setCol(col);
                // A line feed can shift every row, so all 24 rows are sent as updates, not just
                // the current one.
                for (int i = 0; i < 24; i ++) {
                  network.fireTerminalUpdated(new BInfinityLine(i, 0, i, 0, 
                                                          getFullLine(i),  
                                                          getFormatLine(i)));
                }
              }
              else if (newByte != 13) {
                //should be straight ascii text       
                screenBuffer.write(newByte, line, col);  
                // A printable character gets the current text mode in the same cell of the format
                // buffer. A carriage return (13) writes nothing. Writes past column 79 are dropped
                // by ScreenBuffer.write, so long text does not wrap.
                screenBuffer.writeFormat(currentTextMode, line, col); 
                screenBuffer.pos.line = line;
                screenBuffer.pos.col++;
              }  
              // In terminal mode each text byte sends the row of oldPosition, the target of the
              // last parsed cursor move, together with the current cursor.
              if (network.isTerminalModeActive()) {
                BInfinityLine aline = new BInfinityLine(oldPosition.line,
                                         oldPosition.col,
                                         screenBuffer.getPos().getLine(),
                                         screenBuffer.getPos().getCol(),
                                         getFullLine(oldPosition.line),
                                         getFormatLine(oldPosition.line));
                network.fireTerminalUpdated(aline);
              }  
              col++;
            }  
            break;
          }
          case READING_ESCAPE_SEQUENCE: {
            escapeSequence.append(newByte);
            String check = escapeSequence.toString();  
            // The whole accumulated sequence is compared against each recognised sequence in turn.
            // A match returns to text mode. The last three matches also set currentTextMode to
            // 'N', 'B' or 'R', and that letter is stamped into the format buffer for the text that
            // follows.
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals("")) { state = READING_TEXT; break; }
            if (check.equals(""))  { currentTextMode = 'N'; state = READING_TEXT; break; } //change mode to normal text
            if (check.equals(""))  { currentTextMode = 'B'; state= READING_TEXT;  break; }
            if (check.equals(""))  { currentTextMode = 'R';state= READING_TEXT;   break; }
            // A sequence of the form ESC [ row ; col H is a VT100 cursor positioning command with
            // 1-based numbers. If the second byte is not '[' or the last byte is not 'H', the
            // state stays in the escape sequence and bytes keep accumulating until a recognised
            // sequence or a final 'H' arrives, or another ESC restarts it.
            if (escapeSequence.charAt(1) == '[' &&
                escapeSequence.charAt(escapeSequence.length() - 1) == 'H') {
              //detected a cursor move command                                        
              int semi = check.indexOf(";");
              // Requires a ';' after the '['. For example, ESC[5;10H gives semi 3, row text "5"
              // and column text "10", so line becomes 4 and col becomes 9. A move without ';',
              // such as ESC[H, moves nothing but still ends the sequence.
              if (semi > 1) {        
                String lineStr = escapeSequence.substring(2, semi);
                String colStr  = escapeSequence.substring(semi+1, escapeSequence.length() - 1);
                try {
                  line = Integer.parseInt(lineStr) - 1;
                  col = Integer.parseInt(colStr) - 1;
                } 
                catch(NumberFormatException nfx) {
                  // A non-numeric part is logged and ends the sequence without moving the buffer
                  // cursor. line already holds the new row when only the column failed to parse.
                  state = READING_TEXT;
                  network.getLogger().severe("detected illegal cursor move escape sequence:" + escapeSequence);
                  break;
                }
                screenBuffer.getPos().setLine(line);
                screenBuffer.getPos().setCol(col);
                // Contiguous-move detection works like this. A move to another row resets the run,
                // and the first move on the same row only arms the detector. After that, each move
                // exactly one column right of the previous one adds to insertMovesCount and any
                // other move resets it to 0. For example, moves to columns 10 through 15 of one
                // row arm the detector at 11, count 1 to 4 at 12 to 15, and the fourth count sets
                // insert mode.
                CursorPosition newPosition = new CursorPosition(line, col);
                //detect contiguous cursor moves 
                if (newPosition.line != oldPosition.line) {
                  readyToCheckForInsertMoves = false;
                  insertMovesCount = 0;
                }
                else if (readyToCheckForInsertMoves) {  
                  if (newPosition.col == oldPosition.col + 1) {
                    insertMovesCount ++;
                  }  
                  else { 
                    insertMovesCount = 0;
                  }
                }  
                else {  
                  readyToCheckForInsertMoves = true;
                }
                // Insert mode stays set until resetInsertMode is called; processByte never clears
                // it.
                if (insertMovesCount > 3) {
                  if (!insertMode) network.getLogger().fine("detected insert mode");
                  System.out.println("detected insert mode");
                  insertMode = true;              
                }  
                
                // A second route into insert mode: the move lands exactly where the cursor stood
                // when the last NUL arrived.
                if(receivedNullCharacter){
                  System.out.println("newPosition:" + newPosition);
                  if (newPosition.equals(insertModeCursorPosition)) {
                    System.out.println("setting insert mode true");
                    if (!insertMode) network.getLogger().fine("detected insert mode");
                    insertMode = true;
                  }
                }  
                
                // A repeated move to the same position sends nothing. Otherwise the row the cursor
                // left is sent together with the old and new positions.
                if (!newPosition.equals(oldPosition)) {
                  network.fireTerminalUpdated(new BInfinityLine(oldPosition.line,
                                                     oldPosition.col,
                                                     newPosition.line,
                                                     newPosition.col,
                                                     getFullLine(oldPosition.line),
                                                     getFormatLine(oldPosition.line)));              
                }
                // oldPosition only changes here, on a parsed cursor move; plain text does not
                // advance it.
                oldPosition = newPosition;  
              }
              state = READING_TEXT;
            }
            break;
          }
          default:
          {
            break;
          }
        }
      }
    }

  public boolean isStateReadingText() {
    return (state == READING_TEXT);
  }

  /**
   * Returns the raw 80-character row, frame characters and padding included. Rows outside 0 to 23
   * give "" instead of an exception, which validateSaveOrReloadInfinet relies on when the cursor
   * is on row 0.
   */
  public String getFullLine(int line) {
    if (line < 0) return "";
    if (line > 23) return "";
    return screenBuffer.stringBuffers[line].toString();
  }

  /**
   * Returns what lies between column 1 and the last '|' on the row, trimmed. For example, "| abc
   * |" gives "abc". A row with no '|' past column 1 gives "".
   */
  public String getTextLine(int line) {
    if (line < 0) return "";
    if (line > 23) return "";
    String text = screenBuffer.stringBuffers[line].toString();
    int stop = text.lastIndexOf("|");
    if (stop > 1) {
      return text.substring(1, stop).trim();
    }
    else {
      return "";
    }
  }

  /**
   * Uses the same bounds rule as getFullLine, but reads the format row of mode letters and drawing
   * letters.
   */
  public String getFormatLine(int line) {
    if (line < 0) return "";
    if (line > 23) return "";
    return screenBuffer.formatBuffers[line].toString();
  }
  
  /**
   * charAt throws StringIndexOutOfBoundsException when col is outside the buffer, and the
   * exception propagates to the caller.
   */
  private static boolean checkForCharacterInBuffer(
    StringBuffer sb, int col, char charToCheckFor) {                          
    return sb.charAt(col) == charToCheckFor;
  }  
  
  public int getCursorLine() {  
    return getCursorPosition().getLine();
  }                                         
  
  public int getCursorCol() {  
    return getCursorPosition().getCol();
  }  
  
  public int lastNonBlankLine() {
    // Scans rows 2 to 20 and keeps the last one with text inside its frame. When all of them are
    // blank, the starting value 2 is returned.
    int lastNonBlank = 2;
    for (int i = 2; i < 21; i ++) {
      if (getTextLine(i).length() > 0) {
        lastNonBlank = i;
      }  
    }  
    return lastNonBlank;
  }                                                        
  
  public int findLastPromptLine() {
    // Scans rows 21 down to 3 and returns the first whose framed text equals the prompt value; -1
    // when none does.
    for (int i = 21; i > 2; i --) {
      if (getTextLine(i).equals("")) {
        return i;        
      } 
    } 
    return -1;
  }                           
  
  public boolean isCursorOnPrompt() {
    String line = getFullLine(getCursorLine());
    // Besides the row's leading text, the cursor must sit in column 3.
    if (line.startsWith("") && getCursorCol() == 3) {
      return true;
    }
    return false;
  }
  
  public boolean isLineEmpty(int lineNum) {
    String line = getTextLine(lineNum);
    if (line.length() == 0) {
      return true;
    }
    return false;
  }
  
  public void doDumpScreen() {
    screenBuffer.dump();
  }
  
  /**
   * Runs the screen detectors in a fixed order and returns the first positive mode, or 0 when none
   * matches. An earlier detector wins whenever two would match, so reordering the calls changes
   * the results. Each detector reads the current buffers, so the answer reflects only the bytes
   * processed so far.
   */
  public int getMode(){
    int mode = 0;
    // ************
    mode = validateSelectionBox();
    if (mode > 0) return mode;	
    // ************
    mode = validateViewEditConnectLogout();
    if (mode > 0) return mode;
    // ************
    mode = validateFileEditSearchCheckTools();
    if (mode > 0) return mode;
    // ************
    mode = validateViewSummaryNoneDefinedDialog();
    if (mode > 0) return mode;
    // ************
    mode = validateBuildingListPleaseWait();
    if (mode > 0) return mode;
    // ************
    mode = validateCursorIsInCommandLineArea();
    if (mode > 0) return mode;
    // ************
   mode = validateOpenAConnectionDialog();
   if (mode > 0) return mode;
    
    // *********** Summary
    int [] modesToVerify = { 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37 };
    // Summary screens are tried one code at a time, because validateView only returns a code for
    // the summary it was asked to check.
    for (int i = 0; i < modesToVerify.length; i++) { 
    	mode = validateView(modesToVerify[i]);
        if (mode > 0) return mode;
    }
    // ************ Verify VIEW MESSAGES
    mode = validateViewMessages();
    if (mode > 0) return mode;
    // ************ 
    mode = validateLogoutWarningDialog();
    if (mode > 0) return mode;
    // ************ 
    mode = validateLoginDialog();
    if (mode > 0) return mode;
    // ***********
    mode = validateEditUser(); 
    if (mode > 0) return mode;
    // ***********
    mode = validateEditPoint();
    if (mode > 0) return mode;
    // ***********
    mode = validateEditFile();
    if (mode > 0) return mode;
    // ***********   
    mode = validateOpenDialog();
    if (mode > 0) return mode;
    // ***********
    mode = validateYesNoDialogBox();
	// A yes/no button is refined by context. With the View/Edit/Connect/Logout menu bar and a
	// "Person - " title on row 1, button mode 18 becomes 108 and any other becomes 109. With the
	// menu bar but another row-1 title, or an unreadable one, the button mode is returned
	// unchanged. Without the menu bar, 18 becomes 75 and anything else 76.
	if (mode > 0) {
		if (isLine0ViewEditConnectLogout()) {
			try {
				String title = getBoxTitleText(1, 0, 79);
				if (!title.startsWith("Person - "))
					return mode;
				if (mode != 18)
					return 109;
				return 108;
			} catch (Exception e) {
				return mode;
			}
		}
		// ***********
		if (mode == 18)
			return 75;
		return 76;
	}
    
    // ***********
    mode = validateOKDialogBox();
	// An OK button under the View menu bar returns 20 as it is. Otherwise a matching search dialog
	// takes priority, and any other OK dialog maps to 77.
	if (mode > 0) {
		if (isLine0ViewEditConnectLogout())
			return mode;
		mode = validateSearch();
		if (mode != 0)
			return mode;
		return 77;
	}
    // ***********
    
    mode = validateEditPerson();
    if (mode > 0) return mode;
    // ***********
    mode = validateSearch();
    if (mode > 0) return mode;
    // ***********
    mode = validateEditController();
    if (mode > 0) return mode;
    // ***********
    mode = validateControllerOptions();
    if (mode > 0) return mode;
    // ***********
    mode = validateSaveOrReloadInfinet();
    if (mode > 0) return mode;
    
    return 0;
  }
 
  public void setContentLine(int line, String contents) {
    screenBuffer.setContentLine(line, contents);
  }

  public void setFormatLine(int line, String contents) {
    screenBuffer.setFormatLine(line, contents);
  }

  public void setPosition(CursorPosition pos) {
    screenBuffer.setPos(pos);
  }

  public String screenBufferToString() {
    return screenBuffer.toString();
  }
  
  /**
   * Checks columns col to 78 of the text row; column 79 is the frame and is skipped. It prints the
   * first column that is not a space.
   */
  private boolean checkForSpaces(int line, int col) {
    for (int c = col; c < 79; c ++) {
      if (screenBuffer.stringBuffers[line].charAt(c) != ' ') {
        System.out.println("col" + c + ":expecting space, but instead found " + screenBuffer.stringBuffers[line].charAt(c));
        return false;
      }  
    }  
    return true;
  }  
  
  /**
   * The check applies only when the screen is in mode 4; every other mode passes. Rows 2 to 20
   * must have '|' in columns 0 and 79. The cursor row must be blank from the cursor column on, and
   * rows below the cursor must be blank from column 1.
   */
  public boolean integrityCheck() {
    if (getMode() == 4) {                              
      for (int i = 2; i < 21; i ++) {  
        if (screenBuffer.stringBuffers[i].charAt(0) != '|') {
          return false;
        }
        if (screenBuffer.stringBuffers[i].charAt(79) != '|') {
          return false;
        }
        if (i == getCursorLine()) { 
          if (!checkForSpaces(i, getCursorCol())) {
            return false;
          }  
        }  
        else if (i > getCursorLine()) {
          if (!checkForSpaces(i, 1)) return false;  
        }  
      }  
    }  
    return true;
  }  

  public ScreenBuffer screenBuffer() {
    return screenBuffer;
  }
  
  /**
   * Two parallel arrays of 24 rows, each row kept at 80 characters. stringBuffers holds the
   * visible text and formatBuffers holds one format letter per cell.
   */
  class ScreenBuffer {
    ScreenBuffer() {
      for (int i = 0; i < stringBuffers.length; i ++) {
        stringBuffers[i] = new StringBuffer();
        formatBuffers[i] = new StringBuffer();
        for (int j = 0; j < 80; j ++) {
          stringBuffers[i].append(' ');
          formatBuffers[i].append('N');
        }  
      }  
    }  
    
    /**
     * Blanks every row, moves the buffer cursor to the top left and asks the network to refresh,
     * so the network must already be set.
     */
    public void clearBuffer(){
        // To clear the both buffers
         for (int i = 0; i < stringBuffers.length; i ++) clearLine(i);
         // Position of cursor brings back to top-left
         pos.setCol(0);pos.setLine(0);
         getNetwork().refresh();
    }
    
    /**
     * Blanks the row in place, which keeps each row's StringBuffer object and its 80-character
     * length.
     */
    public void clearLine(int line){
        // To clear a line in 2 buffer
        for (int j = 0; j < stringBuffers[(line)].length(); j ++) {
          	stringBuffers[(line)].setCharAt(j, ' ');
        	formatBuffers[(line)].setCharAt(j, 'N');
        }
    }
    /**
     * Copies the first 80 characters of text into the row. Positions past the end of a shorter
     * string raise IndexOutOfBoundsException and are filled with spaces, so the row stays 80 wide;
     * longer text is cut at 80.
     */
    public void setContentLine(int line, String text) {
      for (int i = 0; i < 80; i ++) {
        try {
          stringBuffers[line].setCharAt(i, text.charAt(i));
        } catch (IndexOutOfBoundsException ex) {
          stringBuffers[line].setCharAt(i, ' ');
        }
      }
    }

    /**
     * Uses the same padding rule, with 'N' for missing format letters.
     */
    public void setFormatLine(int line, String text) {
      for (int i = 0; i < 80; i ++) {
        try {
          formatBuffers[line].setCharAt(i, text.charAt(i));
        } catch (IndexOutOfBoundsException ex) {
          formatBuffers[line].setCharAt(i, 'N');
        }
      }
    }

    /**
     * Moves row references rather than copying text. Row i takes the buffer of row i+1, the old
     * row 0 is dropped, and a new row of 80 spaces and 'N' letters fills row 23.
     */
    public void scrollBufferUp() {
      for (int i = 1; i < stringBuffers.length; i ++) {
        stringBuffers[i - 1] = stringBuffers[i];
        formatBuffers[i - 1] = formatBuffers[i];
      }
      stringBuffers[stringBuffers.length - 1] = new StringBuffer();
      formatBuffers[formatBuffers.length - 1] = new StringBuffer();
      for (int j = 0; j < 80; j ++) {
        stringBuffers[stringBuffers.length - 1].append(' ');
        formatBuffers[formatBuffers.length - 1].append('N');
      }  
    }
    
    /**
     * Silently ignores any position outside 24 by 80, so writing past the right edge loses the
     * character.
     */
    public void write(char newChar, int line, int col) {
      if (line < 0) return;
      if (line > 23) return;
      if (col < 0) return;
      if (col > 79) return;
      stringBuffers[line].setCharAt(col, newChar);
    }

    public void writeFormat(char newChar, int line, int col) {
      if (line < 0) return;
      if (line > 23) return;
      if (col < 0) return;
      if (col > 79) return;
      formatBuffers[line].setCharAt(col, newChar);
    }

    public void dump() {
      System.out.println();
      System.out.println(this);
    }

    /**
     * Lists the 24 text rows and then the 24 format rows, each followed by ":" and its index. It
     * then adds the cursor and the cursorModes entry at the index getMode returns. Because that
     * runs every detector, this is not a cheap call.
     */
    public String toString() {
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < stringBuffers.length; i ++) {
        sb.append(stringBuffers[i].toString() + ":" + i +"\r\n");
      }  
      for (int i = 0; i < formatBuffers.length; i ++) {
        sb.append(formatBuffers[i].toString() + ":" + i +"\r\n");
      }               
      sb.append("Cursor:" + pos).append("\r\n");
      sb.append("Mode:"+ cursorModes[getMode()]);
      return sb.toString();
    }    

    /**
     * Returns the live object; processByte changes its fields in place.
     */
    public CursorPosition getPos() {
      return pos;
    }

    public void setPos(CursorPosition pos) {
      this.pos = pos;
    }

    public void moveCursorToStartOfNextLine() {
      pos.setLine(pos.getLine() + 1);
      pos.setCol(0);
    }
    
    /**
     * The buffer cursor as last set by processByte or setPos. processByte keeps its own write
     * position in line and col.
     */
    CursorPosition pos = new CursorPosition(0,0);
    StringBuffer stringBuffers [] = new StringBuffer[24];
    StringBuffer formatBuffers [] = new StringBuffer[24];
  }
  
  public String parseInfinetControllerNameFromLine1() {
    //will return null if not in command mode
    if (getMode() != 4) return null;
    String line1 = getFullLine(1);
    String lineFormat = getFormatLine(1);                                         
    int startOfHeaderText = lineFormat.indexOf("");
    int endOfHeaderText = lineFormat.lastIndexOf("");
    if (startOfHeaderText == -1) return null;
    String headerText = line1.substring(startOfHeaderText, endOfHeaderText + 1);
    if (headerText.indexOf("Command Window") == -1) return null;
    StringTokenizer st = new StringTokenizer(headerText.substring(17).trim());
    if (st.countTokens() == 1) {
      //we're at the root
      return "";
    }                                     
    else if (st.countTokens() == 2) {
      st.nextToken();
      return st.nextToken();
    }
    //will fall through and return null if NC header is either nonexistant 
    //or badly formed
    return null;
  }                                               
  
  public String parseNetworkControllerNameFromLine1() {
    //will return null if not in command mode
    if (getMode() != 4) return null;
    String line1 = getFullLine(1);
    String lineFormat = getFormatLine(1);                                         
    int startOfHeaderText = lineFormat.indexOf("");
    int endOfHeaderText = lineFormat.lastIndexOf("");
    if (startOfHeaderText == -1) return null;
    String headerText = line1.substring(startOfHeaderText, endOfHeaderText + 1);
    if (headerText.indexOf("Command Window") == -1) return null;
    StringTokenizer st = new StringTokenizer(headerText.substring(17).trim());
    if (st.countTokens() > 0) {
      return st.nextToken();
    }
    //will fall through and return null if NC header is either nonexistant 
    //or badly formed
    return null;
  }                                            
  
  public boolean isRootController() throws Exception {
    // Parses the header the same way but reports failure by exception: a mode other than 4 or a
    // missing title span throws. Otherwise it returns true exactly when one token follows the
    // 17-character prefix.
    if (getMode() != 4) throw new Exception("Not in command line mode");
    String formatLine = getFormatLine(1);
    int startOfTitle = formatLine.indexOf("");
    int endOfTitle = formatLine.lastIndexOf("");
    if (startOfTitle >= 0 && endOfTitle >= 0) { 
      String text = getFullLine(1).substring(startOfTitle, endOfTitle + 1).trim();
      StringTokenizer tok = new StringTokenizer(text.substring(17));
      if (tok.countTokens() == 1) return true;
      else return false;
    }                                                                                   
    else throw new Exception("can't determine title area");
  }                                                           
  
  //VERIFYS
  private boolean isLine0ViewEditConnectLogout() {
    // "View" must start the row at column 0; the other three words may appear anywhere on the row.
    String line0 = getFullLine(0);
    if (line0.indexOf("View") == 0 && 
        line0.indexOf("Edit") != -1 && 
        line0.indexOf("Connect") != -1 && 
        line0.indexOf("Logout") != -1) return true;
    else return false;
  }
  
  private boolean isLine0FileEditSearchCheckTools() {
    // "File" must start the row at column 0; the other words may appear anywhere.
    String line0 = getFullLine(0);
    if (line0.indexOf("File") == 0 && 
        line0.indexOf("Edit") != -1 && 
        line0.indexOf("Search") != -1 && 
        line0.indexOf("Check") != -1 && 
        line0.indexOf("Tools") != -1) return true;
    else return false;
  }
  
  private boolean isLine1Command() {
    // True when row 1 is the top border of a full-width box, columns 0 to 79, whose bold title
    // contains "Command Window - ". Any failure to read the title counts as false.
    String boxTitle = null;
    try {
      boxTitle = getBoxTitleText(1, 0, 79);
    }
    catch(Exception ex) {
      return false;
    } 
    if (boxTitle.indexOf("Command Window - ") != -1) {
      return true;
    }
    else return false;
  }
  
  private boolean isLine2Point() throws Exception {
    // Tries a box starting at column 2 first, then the full-width box. A failure of the first read
    // is ignored, but an exception from the second read reaches the caller.
    String boxTitle = null;
    try {
      boxTitle = getBoxTitleText(2, 2, 79);
      if (boxTitle.indexOf("Point - ") != -1) return true;
      if (boxTitle.indexOf("System Variable - ") != -1) return true;
    }
    catch(Exception ex) {
      boxTitle = null;
    }                                 
    boxTitle = getBoxTitleText(2, 0, 79);
    if (boxTitle.indexOf("Point - ") != -1) return true;
    else if (boxTitle.indexOf("System Variable - ") != -1) return true;
    else {
      return false;
    }
  }    
  
  private boolean isLine2Logs() throws Exception {
    // Reads the bold title of a full-width top border on row 2, as do the File and Triggers checks
    // below. Exceptions from getBoxTitleText propagate to the caller.
    String boxTitle = null;
    boxTitle = getBoxTitleText(2, 0, 79);
    if (boxTitle.indexOf("Logs - ") != -1) {
      return true;
    }
    else {
      return false;
    }
  }     
  
  private boolean isLine2File() throws Exception {
    String boxTitle = null;
    boxTitle = getBoxTitleText(2, 0, 79);
    if (boxTitle.indexOf("File - ") != -1) {
      return true;
    }
    else {
      return false;
    }
  }      
  
  private boolean isLine2Triggers() throws Exception {
    String boxTitle = null;
    boxTitle = getBoxTitleText(2, 0, 79);
    if (boxTitle.indexOf("Triggers - ") != -1) {
      return true;
    }
    else {
      return false;
    }
  }           
  
  private boolean isLine2Messages() {
    // Finds the header span from format row 2 and requires "Messages" in its text. For the framed
    // layout it also requires dashes from column 2 up to the header and from after the header
    // through column 78, and the row must end with "-|".
    String line2 = getFullLine(2);
    String line2Format = getFormatLine(2);
    int startOfHeaderText = line2Format.indexOf("");
    int endOfHeaderText = line2Format.lastIndexOf("");
    if (startOfHeaderText == -1) return false;
    String headerText = line2.substring(startOfHeaderText, endOfHeaderText + 1);
    if (headerText.indexOf("Messages") == -1) return false;
    if (line2Format.startsWith("")) {
      StringBuffer sb = new StringBuffer(line2);
      for (int i = 2; i < startOfHeaderText; i ++) {
        if (sb.charAt(i) != '-') return false;
      } 
      for (int j = endOfHeaderText + 1; j < 79; j ++) {
        if (sb.charAt(j) != '-') return false;
      }  
      if (!line2.endsWith("-|")) return false;
    }  
    return true;
  }      
  
  private boolean isLineAllGraphics(int line, int startCol, int endCol)
    throws Exception {
    // True when the row is a box top border with no bold title. It throws when the row is not a
    // top border from startCol to endCol.
    String boxTitle = getBoxTitleText(line, startCol, endCol);
    if (boxTitle.length() == 0) {
      return true;
    }
    else {
      return false;
    }    
  }    
  
  private MarkerPosition [] findSurroundingBox() throws Exception {
    // Without arguments, the search starts at the cursor.
    return findSurroundingBox(getCursorLine(), getCursorCol());
  }
  
  /**
   * Returns the corners of the titled box that encloses the position, ordered upper left, upper
   * right, lower left, lower right, or throws. Row 0 holds the menu bar, so a start there is moved
   * to (2, 2). A left side in column 0 is taken as a full-width frame ending at column 79. If the
   * box found has no title and is not full width, the search repeats from the row above its top.
   * For example, a cursor on an untitled button spanning rows 11 to 13 restarts at row 10 in the
   * same column.
   */
  private MarkerPosition [] findSurroundingBox(int startingLine, int startingCol) throws Exception {      
    int topLine = -1;
    int bottomLine = -1;
    int leftCol = -1;
    int rightCol = -1;
    if (startingLine == 0) {
      startingLine = 2;
      startingCol = 2;
    }  

    leftCol = lookForLeftSide(startingLine, startingCol);
    if (leftCol == 0) {
      rightCol = 79;
    }
    else {   
      rightCol = lookForRightSide(startingLine, startingCol);
    }  
    if (leftCol != -1 && rightCol != -1 && leftCol < rightCol) {
      topLine = lookForTopLine(startingLine, leftCol);      
      bottomLine = lookForBottomLine(startingLine, leftCol);  
      if (topLine != -1 && bottomLine != -1) { 
        if (topLine >= bottomLine) { 
          throw new Exception("Invalid Box Coordinate");
        }
        // The format letters must form a real box: 'l' and 'k' at the two top corners, 'm' and 'j'
        // at the two bottom corners.
        if (!checkForCharacterInBuffer(screenBuffer.formatBuffers[topLine], leftCol, 'l')) {
          throw new Exception("upper left corner invalid");
        }

        if (!checkForCharacterInBuffer(screenBuffer.formatBuffers[topLine], rightCol, 'k')) {
          throw new Exception("upper right corner invalid");
        }                                     
        
        if (!checkForCharacterInBuffer(screenBuffer.formatBuffers[bottomLine], leftCol, 'm')) {
          throw new Exception("bottom left corner invalid");
        }

        if (!checkForCharacterInBuffer(screenBuffer.formatBuffers[bottomLine], rightCol, 'j')) {
          throw new Exception("bottom right corner invalid");
        }              
        
        String boxTitleText = getBoxTitleText(topLine, leftCol, rightCol);
        if (boxTitleText.length() == 0 && (leftCol != 0 || rightCol != 79)) {
          return findSurroundingBox(topLine - 1, startingCol);
        }  
        else {
          MarkerPosition upperLeftCorner = new MarkerPosition(topLine, leftCol);
          MarkerPosition upperRightCorner = new MarkerPosition(topLine, rightCol);
          MarkerPosition lowerLeftCorner = new MarkerPosition(bottomLine, leftCol);
          MarkerPosition lowerRightCorner = new MarkerPosition(bottomLine, rightCol);
          return new MarkerPosition[] {
            upperLeftCorner, upperRightCorner, lowerLeftCorner, lowerRightCorner
          };   
        }  
      }
      else {
        throw new Exception("Box Not Found");
      }    
    }
    else {
      throw new Exception("Box Not Found");
    }    
  }  
  
  /**
   * Throws unless the row is 0 to 23, the first 'l' at or after start is at start, and the first
   * 'k' at or after start is at end. The title is the run of 'B' cells that begins at the first
   * 'B' after start, and no 'B' before end gives "". For example, format "l--BBBB--k" with start 0
   * and end 9 returns the text in columns 3 to 6.
   */
  private String getBoxTitleText(int line, int start, int end) throws Exception {
    if (line < 0 || line > 23) {
      throw new Exception("line number out of range");
    }  
    else if (firstIndexOf(screenBuffer.formatBuffers[line], start, 'l') != start ||
             firstIndexOf(screenBuffer.formatBuffers[line], start, 'k') != end) {
      throw new Exception("not a box header line");
    }
    int startOfHeader = firstIndexOf(screenBuffer.formatBuffers[line], start + 1, 'B');
    if (startOfHeader == -1 || startOfHeader > end) return "";
    else {
      int endOfHeader = startOfHeader;
      while (checkForCharacterInBuffer(screenBuffer.formatBuffers[line], endOfHeader, 'B') && endOfHeader < 80) {
        endOfHeader ++;
      }
      return screenBuffer.stringBuffers[line].substring(startOfHeader, endOfHeader);
    }
  }
  
  /**
   * Scans linearly from start; returns -1 when the character is absent or start is past the end.
   */
  private static int firstIndexOf(StringBuffer sb, int start, char charToFind) {
    for (int i = start; i < sb.length(); i ++) {
      if (sb.charAt(i) == charToFind) {
        return i;
      }
    }
    return -1;
  }  
  
  /**
   * Finds the box around the cursor the same way findSurroundingBox does, but never climbs. The
   * box must have no title, and the result is the trimmed text of the cursor row between its side
   * borders; for example, a cursor inside "| YES |" gives "YES". A missing side, a bad corner or a
   * titled box throws.
   */
  private String getButtonName() throws Exception {
    int cursorLine = getCursorLine();
    int cursorCol = getCursorCol();
    int topLine = -1;
    int bottomLine = -1;
    int leftCol = -1;
    int rightCol = -1;
    if (cursorLine == 0) {
      cursorLine = 2;
      cursorCol = 2;
    }  
    leftCol = lookForLeftSide(cursorLine, cursorCol);
    if (leftCol == 0) {
      rightCol = 79;
    }
    else {   
      rightCol = lookForRightSide(cursorLine, cursorCol);
    }  
    if (leftCol != -1 && rightCol != -1 && leftCol < rightCol) {
      topLine = lookForTopLine(cursorLine, leftCol);      
      bottomLine = lookForBottomLine(cursorLine, leftCol);  
      if (topLine != -1 && bottomLine != -1) {                                      
        if (topLine >= bottomLine) { 
          throw new Exception("Invalid Box Coordinate");
        }
        // verify that corners are good according to formatBuffer
        if (!checkForCharacterInBuffer(screenBuffer.formatBuffers[topLine], leftCol, 'l')) {
          throw new Exception("upper left corner invalid");
        }

        if (!checkForCharacterInBuffer(screenBuffer.formatBuffers[topLine], rightCol, 'k')) {
          throw new Exception("upper right corner invalid");
        }                                     
        
        if (!checkForCharacterInBuffer(screenBuffer.formatBuffers[bottomLine], leftCol, 'm')) {
          throw new Exception("bottom left corner invalid");
        }

        if (!checkForCharacterInBuffer(screenBuffer.formatBuffers[bottomLine], rightCol, 'j')) {
          throw new Exception("bottom right corner invalid");
        }    
        
        
        //check if the box has a title line.  A button cannot
        String title = getBoxTitleText(topLine, leftCol, rightCol);
        if (title.length()!=0) throw new Exception("button has a title");
        String buttonName = getFullLine(cursorLine);
        buttonName = buttonName.substring(leftCol + 1, rightCol).trim();
        
        return buttonName;
      }
      else {
        throw new Exception("Top/Bottom of button box Not Found");
      }    
    }
    else {
      throw new Exception("Left/Right of button box Not Found");
    }
  }   
  
  /**
   * Scans left from the start column for a '|' in the format row, then climbs that column (row 0
   * excluded) for an 'l' corner. The first 'k' to the right of that corner must not lie left of
   * the start column; otherwise the box does not reach the start and the climb continues upward.
   * Returns the first enclosing left column, or -1.
   */
  private int lookForLeftSide(int startingLine, int startingCol) {                          
   
    if (startingLine == -1 || startingCol == -1) {
      return -1;
    }
    //go left from the column                                                                             
    for (int col = startingCol; col > -1; col --) {
      //a possible left side is found
      if (checkForCharacterInBuffer(screenBuffer.formatBuffers[startingLine], col, '|')) {
        //go up until an upper left corner is found
        for (int line = startingLine; line > 0; line --) {
          if (checkForCharacterInBuffer(screenBuffer.formatBuffers[line], col, 'l')) {
            //an upper left corner has been found.  go right to its upper right corner
            int indexOfUrc = col;
            for (int i = col; i < 80; i ++) {
              indexOfUrc = i;
              if (checkForCharacterInBuffer(screenBuffer.formatBuffers[line], i, 'k')){
                break;
              }  
            }  
            if (indexOfUrc < startingCol) {
              continue;
            }  
            //left side has been found
            return col;
          }  
        }  
      } 
    }  
    return -1;
  }                                           
  
  private int lookForRightSide(int startingLine, int startingCol) {
    // Scans right for a '|' and accepts the first one whose column has a 'k' somewhere above it,
    // row 0 excluded. Returns -1 otherwise, or when the start column is past 79.
    if (startingLine == -1 || startingCol == -1 || startingCol > 79) return -1;
    //go right from the column                                                                              
    for (int col = startingCol; col < 80; col ++) {
      //a possible right side is found
      if (checkForCharacterInBuffer(screenBuffer.formatBuffers[startingLine], col, '|')) {
        //go up until an upper right corner is found
        for (int line = startingLine; line > 0; line --) {
          if (checkForCharacterInBuffer(screenBuffer.formatBuffers[line], col, 'k')) {
            //right side has been found
            return col;
          }  
        }  
      } 
    }  
    return -1;
  }                                          
  
  private int lookForTopLine(int startingLine, int leftCol) {
    // Climbs from the start row to row 1 for an 'l' in the given column; row 0 is never checked.
    if (startingLine == -1 || leftCol == -1) return -1;
    //go UP from the column                                                                              
    for (int line = startingLine; line > 0; line --) {
      if (checkForCharacterInBuffer(screenBuffer.formatBuffers[line], leftCol, 'l')) {
        return line;
      }  
    }  
    return -1;
  }                                              
  
  private int lookForBottomLine(int startingLine, int leftCol) {
    // Descends from the start row to row 23 for an 'm' in the given column.
    if (startingLine == -1 || leftCol == -1) return -1;
    //go DOWN from the column                                                                              
    for (int line = startingLine; line < 24; line ++) {
      if (checkForCharacterInBuffer(screenBuffer.formatBuffers[line], leftCol, 'm')) {
        return line;
      }  
    }  
    return -1;
  }
  
  private int getNextNonBlankLine(int fromLine) {
    // Returns the first row after fromLine whose columns 1 to 78 hold any text, or -1 when there
    // is none.
    if (fromLine > screenBuffer.stringBuffers.length - 1) return -1;
    for (int i = fromLine + 1; i < screenBuffer.stringBuffers.length; i ++) {                          
      if (getFullLine(i).substring(1, 79).trim().length() > 0) {
        return i;
      }
    }                                                            
    return -1;
  }
  
  // ***** Modes
  private int validateViewEditConnectLogout(){
      // Row 0 shows this menu bar. A cursor on row 0 gives 2. Otherwise the first run of 'N' cells
      // on format row 0 names the open category: "View" gives 12 and "Edit" gives 13. For example,
      // format "NNNNB" under "View ..." yields "View"; a run that continues into the next word
      // matches neither and gives 0.
      if (isLine0ViewEditConnectLogout()) {
    	  int cursorLine = getCursorPosition().getLine();
    	  if (cursorLine == 0) {
    		  return 2;
    	  }
    	  String formatLine0 = getFormatLine(0);
          int indexOfCategoryStart = formatLine0.indexOf('N');
          if (indexOfCategoryStart == -1) return 0;
          int indexOfCategoryEnd = indexOfCategoryStart;
          while (indexOfCategoryEnd < 80 
        		  && formatLine0.charAt(indexOfCategoryEnd) == 'N') {
        	  indexOfCategoryEnd ++;
          }  
          String categoryName = getFullLine(0).substring(indexOfCategoryStart, indexOfCategoryEnd);
          if (categoryName.equals("View")) {
        	  return 12;
          }  
          else if (categoryName.equals("Edit")) {
        	  return 13;
          }
      }  
      else return 0;
      return 0;  	
  }
  
  private int validateFileEditSearchCheckTools(){
      // Same scheme for the File menu bar: a cursor on row 0 gives 3, and the categories File,
      // Edit, Search and Tools give 62 to 65.
      if (isLine0FileEditSearchCheckTools()) {
    	  int cursorLine = getCursorPosition().getLine();
    	  if (cursorLine == 0) {
    		  return 3;    		  
    	  }
    	  String formatLine0 = getFormatLine(0);
          int indexOfCategoryStart = formatLine0.indexOf('N');
          if (indexOfCategoryStart == -1) return 0;
          int indexOfCategoryEnd = indexOfCategoryStart;

          while (indexOfCategoryEnd < 80 
        		  && formatLine0.charAt(indexOfCategoryEnd) == 'N') {
        	  indexOfCategoryEnd ++;
          }  
          String categoryName = getFullLine(0).substring(indexOfCategoryStart, indexOfCategoryEnd);
          if (categoryName.equals("File")) {
        	  return 62;
          }  
          else if (categoryName.equals("Edit")) {
        	  return 63;
          }  
          else if (categoryName.equals("Search")) {
        	  return 64;
          }  
          else if (categoryName.equals("Tools")) {
        	  return 65;
          }
      }  
      else return 0;
      return 0;  	
  }

  private int validateCursorIsInCommandLineArea() {
    // Needs the command title on row 1, then classifies the box around the cursor by its corners.
    // The full frame from row 1 to 21 gives 4, but only with the View menu bar. An upper frame
    // from row 1 to 8 gives 73 and a lower frame from row 9 to 21 gives 74. Any exception gives 0.
    try {
      if (!isLine1Command()) return 0;
      // findSurroundingBox may climb out of an untitled inner box, so these are the corners of the
      // nearest titled box.
      MarkerPosition [] corners = findSurroundingBox();
      if (isLine0ViewEditConnectLogout() &&
          corners[0].line == 1 && corners[0].column == 0 &&
          corners[1].line == 1 && corners[1].column == 79 &&
          corners[2].line == 21 && corners[2].column == 0 &&
          corners[3].line == 21 && corners[3].column == 79) {
        return 4;
      }
      if (corners[0].line == 1 && corners[0].column == 0 &&
          corners[1].line == 1 && corners[1].column == 79 &&
          corners[2].line == 8 && corners[2].column == 0 &&
          corners[3].line == 8 && corners[3].column == 79) {
        return 73;
      }
      // The 74 test is written negated: any corner away from rows 9 and 21 or columns 0 and 79
      // gives 0.
      if (corners[0].line != 9 || corners[0].column != 0 ||
          corners[1].line != 9 || corners[1].column != 79 ||
          corners[2].line != 21 || corners[2].column != 0 ||
          corners[3].line != 21 || corners[3].column != 79) {
        return 0;
      }
      return 74;
    }
    catch(Exception ex) {
      return 0;
    }
  }
  
  /**
   * A "View Summary" dialog over the command window, with the cursor on its one accepted button,
   * gives 17. Everything else, any lookup failure included, gives 0.
   */
  private int validateViewSummaryNoneDefinedDialog() {
    //make sure that we're not in the summary mode.  
    //a dialog appears which asks you to go to a different summary, 
    //and in essence you're in the command line
    if (!isLine0ViewEditConnectLogout()) return 0;
    if (!isLine1Command()) return 0;
    MarkerPosition [] corners = null;
    String dialogTitle = "";
    try {
      corners = findSurroundingBox();
      dialogTitle = getBoxTitleText(corners[0].line, corners[0].column, corners[1].column);
      if (dialogTitle.indexOf("View Summary") != -1) {
        String buttonName = getButtonName();
        if (buttonName.equals("")) return 17;
      }  
    }
    catch(Exception ex) {
      return 0;
    }
    return 0;  	
  }
  
  /**
   * Picks a mode from the title of the dialog around the cursor, often refined by the title of the
   * box behind it on row 1 or 2. Titles are tested in order, so a title containing several phrases
   * takes the first branch. The else-if chain ends after "System Time", and a System Time dialog
   * whose button matches neither name falls through to the later independent tests.
   */
  private int validateOpenDialog() {
    String dialogTitle = null;
    try {
      MarkerPosition [] corners = findSurroundingBox();
      dialogTitle = getBoxTitleText(corners[0].line, 
                                    corners[0].column, 
                                    corners[1].column);
    }
    catch(Exception ex) {
      return 0;
    } 
    if (dialogTitle.indexOf("Open a User") != -1) {
      // Open a User gives 38 when row 2 has no "User - " box or cannot be read. With such a box it
      // gives 40 under the View menu bar and 0 otherwise.
      try {
	      String boxTitleText = getBoxTitleText(2, 0, 79);
	      if (!boxTitleText.startsWith("User - ")) {
	    	  return 38;
	      }
	      if (isLine0ViewEditConnectLogout()) {
	    	  return 40;
	      }
	      else {
	    	  return 0;
	      }
      }  
      catch(Exception ex) {
    	  return 38;
      }
    }  
    else if (dialogTitle.indexOf("Open a Point") != -1) {
      // Open a Point is decided by the row-2 box starting at column 2. Without a "Point - " title
      // it gives 48 or 67, with one it gives 49 or 85; the first of each pair applies under the
      // View menu bar.
      if (isLine0ViewEditConnectLogout()) {
    	  try {
    	    String boxTitleText = getBoxTitleText(2, 2, 79);
    	    if (!boxTitleText.startsWith("Point - ")) {
    		  	  return 48;
    	    }
    	  }  
    	  catch(Exception ex) {
    		  return 48;
    	  }      	  
    	  
    	  return 49;
      }
      else {
    	  try {
    		    String boxTitleText = getBoxTitleText(2, 2, 79);
    		    if (!boxTitleText.startsWith("Point - ")) {
        			return 67;
    		    }
    	  }  
    	  catch(Exception ex) {
        		return 67;
    	  }      	  
    	  
    	  return 85;
      }  
    }  
     
    else if (dialogTitle.indexOf("Open a System Variable") != -1) {
      if (isLine0ViewEditConnectLogout()) {
        return 58;             
      }  
      else {
        return 69;
      }  
    }  
    else if (dialogTitle.indexOf("Open a File") != -1) {
      // Open a File: a "File - " box on row 2 gives 60 whatever the menu bar. Otherwise the menu
      // bar picks 59 or 91, and a failed read of row 2 is ignored.
      try {
	      String boxTitleText = getBoxTitleText(2, 0, 79);
	      if (boxTitleText.startsWith("File - ")) {
	    	  return 60;
	      }
      }  
      catch(Exception ex) { }
      if (isLine0ViewEditConnectLogout()){
    	  return 59;
      }
	  else {
    	  return 91;
      }
    }  
    else if (dialogTitle.indexOf("Open a Commport") != -1) {
      return 92;
    }  
    else if (dialogTitle.indexOf("Open a Controller") != -1) {
      return 93;
    }  
    else if (dialogTitle.indexOf("Open an Infinet Controller") != -1) {
      return 94;
    }
    else if (dialogTitle.equals("Controller")) {
      return 93;
    }    
    else if (dialogTitle.indexOf("System Time") != -1) {
      // System Time: a failed button lookup gives 95, one accepted button gives 96 and CANCEL
      // gives 97.
      try {
        String buttonName = getButtonName();
        if (buttonName.equals("")) {
          return 96;
        }
        else if (buttonName.equals("CANCEL")) {
          return 97;
        }
      }
      catch(Exception ex) {
        return 95;
      }
    }
    if (dialogTitle.indexOf("ERROR : Invalid Time Value") != -1) {
        try {
          String buttonName = getButtonName();
          if (buttonName.equals("")) {
            return 134;
          }
          else if (buttonName.equals("CANCEL")) {
            return 135;
          }
        }
        catch(Exception ex) {
          return 95;
        }
    } 
    if (dialogTitle.indexOf("Open a Person") != -1) {
      // For Person, Area and Door the row-1 box decides. Without the matching title, or when it
      // cannot be read, the codes are 98 to 100; with it they are 104 to 106.
      try {
        String boxTitleText = getBoxTitleText(1, 0, 79);
        if (!boxTitleText.startsWith("Person - ")) {
          return 98;
        }
        else {
          return 104;
        }
      
      }
      catch(Exception ex) {
        return 98;
      }
    }  
    else if (dialogTitle.indexOf("Open an Area") != -1) {
      try {
        String boxTitleText = getBoxTitleText(1, 0, 79);
        if (!boxTitleText.startsWith("Area - ")) {
          return 99;
        }
        else {
          return 105;
        }
      
      }
      catch(Exception ex) {
        return 99;
      }
    }
    else if (dialogTitle.indexOf("Open a Door") != -1) {
      try {
        String boxTitleText = getBoxTitleText(1, 0, 79);
        if (!boxTitleText.startsWith("Door - ")) {
          return 100;
        }
        else {
          return 106;
        }
      
      }
      catch(Exception ex) {
        return 100;
      }
    }                                                                                  
    return 0;  	
  }
  
  private int validateControllerOptions() {
    // Needs the View menu bar, an untitled border on row 1 from column 3, and row-2 text from
    // column 4 beginning with "Controller Options".
    if (!isLine0ViewEditConnectLogout()) return 0;
    try {
      if (!isLineAllGraphics(1, 3, 79)) return 0;
    }
    catch(Exception ex) {
      return 0;
    }
    String dialogTitle = getFullLine(2).substring(4, 79).trim();
    if (dialogTitle.startsWith("Controller Options")) {                                                
      return 128;
    }  
    return 0;  	
  }
  
  private int validateEditUser() { 
    // Requires the View menu bar and the command title; the dialog title then decides. User and
    // Security Level give 39. For Delete a User and Teach, the button under the cursor picks a
    // confirm code, a CANCEL code or a base code (42/43/41 and 45/46/44). The base code is also
    // used, after printing the stack trace, when no button is found.
    if (!isLine0ViewEditConnectLogout()) return 0;
    if (!isLine1Command()) return 0;
    MarkerPosition [] corners = null;
    String dialogTitle = null; 
    try {
      corners = findSurroundingBox();
      dialogTitle = getBoxTitleText(corners[0].line, 
                                    corners[0].column, 
                                    corners[1].column);
    }
    catch(Exception ex) {
      return 0;
    }
    if (dialogTitle.indexOf("User - ") != -1) {
      return 39;
    }  
    if (dialogTitle.indexOf("Security Level") != -1) {
      return 39;
    }  
    else if (dialogTitle.indexOf("Delete a User") != -1) {
      try {
        String buttonName = getButtonName();
        if (buttonName.indexOf("") != -1) {
          return 42;
        }  
        else if (buttonName.indexOf("CANCEL") != -1) {
          return 43;
        }
        else {
          return 41;
        }
      }
      catch(Exception ex) {
        ex.printStackTrace();
        return 41;
      }
    }
    else if (dialogTitle.indexOf("Teach") != -1) {
      try {
        String buttonName = getButtonName();
        if (buttonName.indexOf("") != -1) {
          return 45;
        }  
        else if (buttonName.indexOf("CANCEL") != -1) {
          return 46;
        }
        else {
          return 44;
        }
      }
      catch(Exception ex) {
        ex.printStackTrace();
        return 44;
      }
    }  
    return 0;  	    
  }
  
  private int validateEditController() { 
    if (!isLine0ViewEditConnectLogout()) return 0;
    if (!isLine1Command()) return 0;
    MarkerPosition [] corners = null;
    String dialogTitle = null;
    try {
      corners = findSurroundingBox();
      dialogTitle = getBoxTitleText(corners[0].line, 
                                    corners[0].column, 
                                    corners[1].column);
    }
    catch(Exception ex) {
      return 0;
    }
    // A controller title gives 129 and the port-setting titles give 133.
    if (dialogTitle.indexOf("Controller - ") != -1) {
      return 129;
    }
    else if (dialogTitle.indexOf("Commport - ") != -1 || 
             dialogTitle.indexOf("DefaultMode") != -1 || 
             dialogTitle.indexOf("Baud") != -1 || 
             dialogTitle.indexOf("FlowControl") != -1) {
      return 133;
    }
    else if (dialogTitle.indexOf("Details") != -1) {
      // A Details box is judged by the title one row above its top, giving 130 for a controller.
      // dialogTitle is replaced by that title, and the TCP/IP test below sees the replaced value.
      try {
        dialogTitle = getBoxTitleText(corners[0].line - 1,
                                      corners[0].column, 
                                      corners[1].column);
        if (dialogTitle.indexOf("Controller - ") != -1) {
          return 130;
        }                           
      }
      catch(Exception ex) {
      
      }

    }
    // TCP/IP also needs a "Controller - " box on row 2 to give 131.
    if (dialogTitle.indexOf("TCP/IP") != -1) {
      try {
        dialogTitle = getBoxTitleText(2,
                                      0, 
                                      79);
        if (dialogTitle.indexOf("Controller - ") == -1) {
          return 0;
        }                           
      }
      catch(Exception ex) {
        return 0;
      }
      
      return 131;
    }  
    return 0;  	    
  }
  
  private int validateEditPerson() {
    // Needs only the View menu bar. When no box surrounds the cursor, a "Person - " box on row 1
    // still gives 107. Titled dialogs are matched by prefix. An untitled box is classified by the
    // title of the box directly above it and then by the words on row 3, while any other titled
    // dialog gives 0.
    if (!isLine0ViewEditConnectLogout()) return 0;
    MarkerPosition [] corners = null;
    String dialogTitle = null;
    try {
      corners = findSurroundingBox();
      dialogTitle = getBoxTitleText(corners[0].line, corners[0].column, corners[1].column);
    }
    catch(Exception ex) {
      //take care of the common situation where we're in "summary mode"
      //and have a person box arounch the line_1 version, but not the
      //edit-details from the cursor
      try {
        String boxTitleText = getBoxTitleText(1, 0, 79);
        if (boxTitleText.startsWith("Person - ")) {
          return 107;
        }
        else {
          return 0;
        }
      }  
      catch(Exception ex2) {
        return 0;
      }
    }  
    // A State dialog takes the record type from the row-1 box: Person gives 101, Area 102 and Door
    // 103. Any other row-1 title falls through to the prefix checks below.
    if (dialogTitle.startsWith("State")) {
      //check to make sure this is a summary
      try {
        if (getBoxTitleText(1, 0, 79).startsWith("Person - ")) {
          return 101;  
        }                       
        else if (getBoxTitleText(1, 0, 79).startsWith("Area - ")) {
          return 102;  
        }                       
        else if (getBoxTitleText(1, 0, 79).startsWith("Door - ")) {
          return 103;  
        }
      }
      catch(Exception ex) {
        return 0;
      }
    }                           
    if (dialogTitle.startsWith("Person - ")) {
      return 101;
    }  
    if (dialogTitle.startsWith("Area - ")) {
      return 102;
    }  
    if (dialogTitle.startsWith("AntiPassback Action")) {
      return 102;
    } 
    if (dialogTitle.startsWith("Door - ")) {
      return 103;
    } 
    // "Exit Reader" on row 3 selects the exit variant of these reader dialogs.
    if (dialogTitle.startsWith("Access Validation")) {
      //find out if we're editing an entry or an exit reader
      if (getFullLine(3).indexOf("Exit Reader") != -1) {
        return 116;
      }
      else {
        return 113;
      }
    }
    if (dialogTitle.startsWith("Reader Options")) {
      //find out if we're editing an entry or an exit reader
      if (getFullLine(3).indexOf("Exit Reader") != -1) {
        return 117;
      }                    
      else {
        return 114;
      }
    }  
    if (dialogTitle.startsWith("Card Format")) {
      return 120;
    }    
    if (dialogTitle.length() != 0) return 0;
    //check the line above the top to see what it says...
    try {
      dialogTitle = getBoxTitleText(corners[0].line - 1,
                                    corners[0].column, 
                                    corners[1].column);
      if (dialogTitle.startsWith("Person - ")) {
        String line3 = getFullLine(3);
        if (line3.indexOf("Details 1") != -1) {
          return 110;  
        }
        else if (line3.indexOf("Details 2") != -1) {
          return 111;  
        }
        else if (line3.indexOf("Details 3") != -1) {
          return 112;  
        }
        else {
          return 107;
        }
      }                       
      else if (dialogTitle.startsWith("Door - ")) {
        // Longer phrases are tested before the shorter ones they contain: "Entry Reader Details1"
        // before "Entry Reader", and both reader variants before plain "Details1".
        String line3 = getFullLine(3);             
        if (line3.indexOf("Entry Reader Details1") != -1) {
          return 114;  
        }
        else if (line3.indexOf("Entry Reader Details2") != -1) {
          return 115;  
        }
        else if (line3.indexOf("Entry Reader") != -1) {
          return 113;  
        }
        else if (line3.indexOf("Exit Reader Details1") != -1) {
          return 117;  
        }
        else if (line3.indexOf("Exit Reader Details2") != -1) {
          return 118;  
        }
        else if (line3.indexOf("Exit Reader") != -1) {
          return 116;  
        }
        else if (line3.indexOf("Details1") != -1) {
          return 119;  
        }
        else if (line3.indexOf("Details2") != -1) {
          return 120;  
        }
        else if (line3.indexOf("Details3") != -1) {
          return 121;  
        }                        
        else if (line3.indexOf("Details 3") != -1) {
          return 121;  
        }
        else if(line3.substring(1, 79).trim().length() == 0) {
          //check for the "Port" on line 5
          StringTokenizer tkn = new StringTokenizer(getFullLine(5).substring(1, 79));
          // A blank row 3 marks a port page when the first word of row 5 is "Port". A blank row 5
          // makes nextToken throw, and the catch turns that into 0.
          if (tkn.nextToken().equals("Port")) {
            return 122;
          }
          else {
            return 0;
          }
        }
        else {
          return 0;
        }
      }
      else {
        return 0;
      }
    }  
    catch(Exception ex2) {
      return 0;
    }
  }                                  
  
  /**
   * The menu bar picks the code family. With the File menu bar, fileMenus is set and each branch
   * returns the second code of its pair; otherwise the command title must be on row 1. The checks
   * run in a fixed order: logical device, logs, triggers, then point. Exceptions in each are
   * swallowed so that the next check is tried.
   */
  private int validateEditPoint() {
    //first make sure we're under points
    boolean fileMenus = false;
    if (isLine0FileEditSearchCheckTools()) {
      fileMenus = true;
    }                         
    else if (isLine1Command()) {
      fileMenus = false; 
    }                                           
    else {
      return 0;
    }
    //check for the logical device box
    try {
      
      // Logical device: row 2 is an untitled border, the box around the cursor starts at row 2
      // column 0, and the first word of row 5 is "Port".
      if (isLineAllGraphics(2, 0, 79)) {
        MarkerPosition [] corners = findSurroundingBox();
        if (corners[0].line == 2 && corners[0].column == 0) {
          StringTokenizer tkn = new StringTokenizer(getFullLine(5).substring(1, 79));
          if (tkn.nextToken().equals("Port")) {
            if (!fileMenus) return 51;  
            else return 79;
          }
        }
      }
    }
    catch(Exception ex) {
    }  
    try {
      if (isLine2Logs()) {
        if (!fileMenus) return 55;
        return 80;
      }
    }
    catch(Exception ex) {
    }    
    try {
      // Triggers: a box with the accepted button under the cursor gives 57 or 81; any other
      // button, or none, gives 56 or 82.
      if (isLine2Triggers()) {
        String buttonName = null;
        try {
          buttonName = getButtonName();
          if (buttonName.equals("")) {
            if (fileMenus) return 81;
            return 57;
          }
        }
        catch(Exception ex2) {
          //box is there, but no button
        }  
        if (fileMenus) return 82;
        return 56;
      }                                             
    }
    catch(Exception ex) {
    }
    boolean line2Point = false;
    try {
      line2Point = isLine2Point();
    }
    catch(Exception ex) {
    }   
    if (line2Point) {
      //point has no description line
      try {
        // A point with no description line: if the first non-blank row after row 3 starts with
        // "Description", the yes/no dialog decides between 52/83 and 53/84; otherwise the result
        // is 50 or 78. When no such row exists, getFullLine(-1) is "" and the substring throws,
        // which skips to the dialog-title checks.
        if (isLineAllGraphics(3, 0, 79)) {
          //box has no description.  Skip to the logical device line and check
          int nonBlankLine = getNextNonBlankLine(3);
          StringTokenizer tkn = new StringTokenizer(getFullLine(nonBlankLine).substring(1, 79));
          if (tkn.nextToken().equals("Description")) {
            //a description has been created                        
            int dialogMode = validateYesNoDialogBox();
            if (dialogMode == 18) { 
              if (fileMenus) return 83;
              return 52;
            }                         
            else if (dialogMode == 19) { 
              if (fileMenus) return 84;  
              return 53;              
            }  
          }
          //most likely on the main point summary
          if (!fileMenus) return 50;
          return 78;
        }
      }
      catch(Exception ex) {
      }    
      // Otherwise the dialog around the cursor decides: point, variable, type or state titles give
      // 47/68, the point picker gives 49/85, and the accepted button gives 54/86.
      String dialogTitle = null;
      try {
        MarkerPosition [] corners = findSurroundingBox();
        dialogTitle = getBoxTitleText(corners[0].line, 
                                      corners[0].column, 
                                      corners[1].column);
      }
      catch(Exception ex) {
        return 0;
      } 
      if (dialogTitle.startsWith("Point - ") || dialogTitle.startsWith("System Variable - ")) {
        if (fileMenus) return 68;
        return 47;
      }   
      else if (dialogTitle.indexOf("Type") != -1 || 
               dialogTitle.indexOf("State") != -1 || 
               dialogTitle.indexOf("Electrical Type") != -1) {
        if (fileMenus) return 68;
        return 47;
      }
      else if (dialogTitle.indexOf("Open a Point") != -1) {
        //the point selection window has opened
        if (fileMenus) return 85;
        return 49;
      }    
      String buttonName = null;
      try {
        buttonName = getButtonName();
      }
      catch(Exception ex) {
        return 0;
      }
      if (buttonName.equals("")) {
        if (fileMenus) return 86;
        return 54;
      }
    }  
    return 0;  	    
  }
  
  private int validateSearch() {
	  String title = "";
	  // Needs the File menu bar. A "Search :" dialog gives 123 with no button, 124 for the
	  // accepted button and 125 for CANCEL. Copy, clear or cut error dialogs give 126 for the
	  // accepted button, and everything else gives 0.
	  if (!isLine0FileEditSearchCheckTools()) return 0;
	  MarkerPosition[] corners = null;
      try {

        corners = findSurroundingBox();
        title = getBoxTitleText(corners[0].line, corners[0].column, corners[1].column);
      } catch (Exception ex) {
        return 0;
      }
	  if (title.startsWith("Search :")) {
        try {
          String buttonName = getButtonName();
          if (buttonName.equals("")) {
            return 124;
          }
          else if (buttonName.equals("CANCEL")) {
            return 125;
          }
        }
        catch(Exception ex) {
          return 123;
        }
      }
	  else if (title.startsWith("COPY ERROR") || title.startsWith("CLEAR ERROR") 
			  || title.startsWith("CUT ERROR")) {
        try {
            String buttonName = getButtonName();
            if (buttonName.equals("")) {
                return 126;
            }
          }
          catch(Exception ex) {
        	  return 0;
          }
		
	  }
      return 0;  	    
  }

  private int validateEditFile() {
	  // Under the View menu bar, the command title plus a "File - " box on row 2 gives 61. Under
	  // the File menu bar, the full frame from row 1 to 21 gives 127 when row 22 begins with
	  // "SPACE =" and 66 otherwise.
	  if (isLine0ViewEditConnectLogout()) {
		  try {
			  if (isLine1Command() && isLine2File())
			        return 61;
		  }
		  catch(Exception ex) {
			  return 0;
		  }
	  }
	  else if (isLine0FileEditSearchCheckTools()) {       
		  MarkerPosition[] corners = null;
		  try {

		    corners = findSurroundingBox();
		  }
		  catch(Exception ex) {
			  return 0;
		  }
		  if (corners[0].line==1 && corners[0].column==0
				  && corners[1].line==1 && corners[1].column==79
				  && corners[2].line==21 && corners[2].column==0
				  && corners[3].line==21 && corners[3].column==79) {
			  if (getFullLine(22).startsWith("SPACE ="))
				  return 127;
			  else 
				  return 66;
		  }
	  }
      return 0;  	    
}
 
  private int validateBuildingListPleaseWait() {
	  // Row 22 from column 1 must begin with the wait message; getMode runs this check before most
	  // others.
	  if (getFullLine(22).substring(1).trim().startsWith("Building list - please wait"))
		  return 139;
	  return 0;
  }

  private int validateSelectionBox() {
	  // Row 22, trimmed, must begin with "Cursor keys scroll". getMode runs this check first, so
	  // it overrides every other match.
	  if (getFullLine(22).trim().startsWith("Cursor keys scroll"))
		  return 132;
	  return 0;
  }

  private int validateOpenAConnectionDialog() {
      if (!isLine0ViewEditConnectLogout()) return 0;
      if (!isLine1Command()) return 0;      
      // Scans rows 2 to 20 for "Open a Connection". On that row, the first 'l' from column 10 and
      // the next 'k' mark the sides. A later row whose first 'm' and 'j' from the left side fall
      // on those columns is taken as the bottom, and the last such row is kept. A cursor strictly
      // inside the frame gives 14.
      int startCol = -1, endCol = -1, startRow = -1, endRow = -1;
      for (int lineNum = 2; lineNum < 21; lineNum ++) {
        String formatLine = getFormatLine(lineNum);
        String textLine = getFullLine(lineNum);
        if (textLine.indexOf("Open a Connection") != -1) {
          startCol = formatLine.indexOf('l', 10);
          if (startCol != -1) {
            endCol = formatLine.indexOf('k', startCol);
            if (endCol != -1) {
              startRow = lineNum;
            }
          }
        }
        if (startRow > 0 && formatLine.indexOf('m', startCol) == startCol && 
            formatLine.indexOf('j', startCol) == endCol) {
          //found the bottom of the dialog box
          endRow = lineNum;
        }
      }     
      if (endRow == -1 || startRow == -1 || startCol == -1 || endCol == -1) {                     
        return 0;
      }
      else {
        if (getCursorLine() > startRow && getCursorLine() < endRow && 
           (getCursorCol() > startCol) && (getCursorCol() < endCol)) {
          return 14;
        }                                                        
      }
      return 0;
  } 
  
  private int validateViewMessages() {
    // Recognises the message viewer. Row 2 must be a Messages header and row 3 an untitled
    // separator from column 1 to 78. Format row 18 must hold two button tops whose text on row 19
    // contains CLEAR and EXIT. The cursor then decides: the list area (rows 4 to 16, columns 2 to
    // 77) gives 21, CLEAR gives 22 and EXIT gives 23, or 70, 71 and 72 without the View menu bar.
    if (!isLine2Messages()) return 0;
    boolean line3graphics = false;
    try {
      line3graphics = isLineAllGraphics(3, 1, 78);
    }
    catch(Exception ex) {
      return 0;
    }
    if (line3graphics) {
      //we've got separator line mean that we're in the messages mode
        String line18Format = getFormatLine(18);
        int startOfClearBox = line18Format.indexOf('l');
        if (startOfClearBox == -1) return 0;
        int endOfClearBox = line18Format.indexOf('k', startOfClearBox + 1);     
        if (endOfClearBox == -1) return 0;
        int startOfExitBox = line18Format.indexOf('l', endOfClearBox + 1);
        if (startOfExitBox == -1) return 0;
        int endOfExitBox = line18Format.indexOf('k', startOfExitBox + 1); 
        if (endOfExitBox == -1) return 0;

        String line19 = getFullLine(19);        
        // Button labels are read from row 19, directly under their tops on row 18, between each
        // pair of corner columns.
        if (line19.substring(startOfClearBox + 1, endOfClearBox).indexOf("CLEAR") == -1) {
          return 0;
        }
        if (line19.substring(startOfExitBox + 1, endOfExitBox).indexOf("EXIT") == -1) {
          return 0;
        }       
        
        //can positively identify
        int cursorLine = getCursorLine();
        int cursorCol = getCursorCol();
        if (cursorLine > 3 && cursorLine < 17) {
          if (cursorCol > 1 && cursorCol < 78) {
        	 if(isLine0ViewEditConnectLogout()){
       	 		return 21;
        	 }
        	else return 70;
          }
        }  
        else if (cursorLine == 19) {
          if (cursorCol > startOfClearBox && cursorCol < endOfClearBox) {
        	  if(isLine0ViewEditConnectLogout())
        		  return 22;
        	  else return 71;
          }  
          else if (cursorCol > startOfExitBox && cursorCol < endOfExitBox) {
        	  if(isLine0ViewEditConnectLogout())
        		  return 23;
        	  else return 72;
          }
        }
      return 0;  	    
    }
    else {
      return 0;
    }    
  } 
  
  private int validateLogoutWarningDialog() {
      int mode = 0;
    // Expects a fixed frame from row 8 to row 15. The top corners are found on row 8 from column
    // 1, with "Logout WARNING" between them. Rows 9 to 14 need '|' at both sides, and the bottom
    // corners must be on row 15. The last inner row with button tops records the YES and NO boxes.
    // On the cursor row, a cursor inside YES gives 15 and inside NO gives 16, but any frame
    // failure, even on a row below the cursor, still returns 0.
    if (!isLine0ViewEditConnectLogout()) return mode;
    if (!isLine1Command()) return mode;
    
    int startCol = -1, endCol = -1;
    int startOfYesBox = -1, endOfYesBox = -1;
    int startOfNoBox = -1, endOfNoBox = -1;
    for (int lineNum = 8; lineNum < 16; lineNum ++) {
      String lineToCheck;
      lineToCheck = getFormatLine(lineNum);
      //checks the top line
      if (lineNum == 8) {
        startCol = lineToCheck.indexOf('l', 1);
        if (startCol == -1) return 0;
        endCol = lineToCheck.indexOf('k', startCol + 1);
        if (endCol == -1) return 0;
        if (getFullLine(lineNum).substring(startCol + 1, endCol).indexOf("Logout WARNING") == -1) {   
          return 0;
        }
      }  
      //checks for the left/right columns
      if (lineNum > 8 && lineNum < 15) {
        if (lineToCheck.charAt(startCol) != '|') return 0;
        if (lineToCheck.charAt(endCol) != '|') return 0;

        //locate the yes and no button boxes
        if (lineToCheck.indexOf('l', startCol + 1) != -1) {
          startOfYesBox = lineToCheck.indexOf('l', startCol + 1);
          endOfYesBox = lineToCheck.indexOf('k', startOfYesBox + 1);
          startOfNoBox = lineToCheck.indexOf('l', endOfYesBox + 1);
          endOfNoBox = lineToCheck.indexOf('k', startOfNoBox + 1);
        }                                                                         
      }
      
      //check for the bottom line
      if (lineNum == 15) {                                      
        //bottom of box                                  
        if (lineToCheck.charAt(startCol) != 'm') return 0;
        if (lineToCheck.charAt(endCol) != 'j') return 0;
      }      
      if (lineNum == getCursorLine()) {
        //this is the line where the yes and no boxes are
        if (startOfYesBox == -1 || endOfYesBox == -1 || startOfNoBox == -1 || endOfNoBox == -1) return 0;

        // YES is looked for between the left and right corner columns of the first button on the
        // cursor row.
        if (getFullLine(lineNum).substring(startOfYesBox, endOfYesBox).indexOf("YES") == -1) return 0;
        if (getFullLine(lineNum).substring(startOfNoBox, endOfNoBox).indexOf("") == -1) return 0;        
        if (getCursorCol() > startOfYesBox && getCursorCol() < endOfYesBox) {
          mode = 15;
        }
        else if (getCursorCol() > startOfNoBox && getCursorCol() < endOfNoBox) {
          mode = 16;
        }
      }
    }
    return mode;
    
  }
  
  private int validateYesNoDialogBox() {
	  String buttonName;
	  // YES under the cursor, compared ignoring case, gives 18 and the other accepted name gives
	  // 19. No button, or any other name, gives 0.
	  try {
		  buttonName = getButtonName();
	  }
	  catch(Exception ex) {
		  return 0;
	  }
	  if (buttonName.equalsIgnoreCase("YES")) {
		  return 18;
	  }
	  else if (buttonName.equalsIgnoreCase("")) {
		  return 19;
	  }
	  else {
		  return 0;
	  }  	  
  }

  private int validateOKDialogBox() {
	  MarkerPosition [] corners = null;
	  // Requires a box around the cursor. Inside it, rows 8 to 15 between its top and bottom must
	  // have '|' in both side columns. A row with an inner 'l' defines the single button, and
	  // another 'l' after that button's 'k' gives 0. The cursor on that row and inside the button
	  // gives 20.
	  try {
		  corners = findSurroundingBox();
	  }
	  catch(Exception ex) {                    
		  return 0;
	  }
	  
	  int mode = 0;
	  int startOfOKBox = -1, endOfOKBox = -1;
	  for (int lineNum = 8; lineNum < 16; lineNum ++) {
		  String formatLine = getFormatLine(lineNum);
	      // Only rows 8 to 15 are inspected, so a taller box is checked just within that band.
	      if (lineNum > corners[0].line && lineNum < corners[2].line) {                           
	        if (formatLine.charAt(corners[0].column) != '|') return 0;
	        if (formatLine.charAt(corners[1].column) != '|') return 0;               
	        if (formatLine.indexOf('l', corners[0].column + 1) != -1) {                       
	          startOfOKBox = formatLine.indexOf('l', corners[0].column + 1);
	          endOfOKBox = formatLine.indexOf('k', startOfOKBox + 1);
	          if (formatLine.indexOf('l', endOfOKBox + 1) != -1) return 0; 
	        }
	      } 
		  if (lineNum == getCursorLine()) {
		    //this is the line where the OK box is
		    if (startOfOKBox == -1 || endOfOKBox == -1) return 0;
		    if (getFullLine(lineNum).substring(startOfOKBox, endOfOKBox).indexOf("") == -1) return 0;        
		    if (getCursorCol() > startOfOKBox && getCursorCol() < endOfOKBox) {
		      mode = 20;
		    }
		  }
	  }
	  return mode;
  }
  
  /**
   * The common summary layout is checked first: a full-width titled box on row 1, a blank row 2,
   * the frame from row 1 to 21 around the cursor, and a drawn line across format row 4 from column
   * 1 to 78. The row-1 title and the column headings on row 3 must then fit the summary asked for.
   * A few summaries return a second code without the View menu bar; for example, 24 becomes 87.
   */
  private int validateView(int modeToVerify) {
      int mode = 0;
	  //all views MUST have the title bar in the first line
	  String displayName;
	  try {
	    displayName = getBoxTitleText(1, 0, 79);
	  }
	  catch(Exception ex) {
	    return 0;
	  }                  

      String emptyLine = getFullLine(2);
      // Only columns 1 through 77 are tested, since the substring stops two characters before the
      // end of the 80-character row.
      emptyLine = emptyLine.substring(1,emptyLine.length()-2).trim();
      if (emptyLine.length()!=0) return mode;
	  
	  //all summary screens have this box around them:  verify it does exist
	  try {
	    MarkerPosition [] corners = findSurroundingBox();
	    if (corners[0].line != 1 || corners[0].column != 0 || 
	        corners[1].line != 1 || corners[1].column != 79 || 
	        corners[2].line != 21 || corners[2].column != 0 || 
	        corners[3].line != 21 || corners[3].column != 79) {
	      return 0;
	    }
	  }
	  catch(Exception ex) {
	    return 0;
	  }                           
	  //verify the sorting line
	  String line4 = getFormatLine(4);
	  for (int i = 1; i < 79; i ++) {
	    if (line4.charAt(i) != '-') return 0;
	  }                                                     
	  //verify the names for the columns
	  String header = getFullLine(3);
    // Each case needs its title phrase on row 1 and every listed heading somewhere on row 3, in
    // any order; an unlisted code gives 0.
    switch (modeToVerify) {
    case 24: {
        if (displayName.indexOf("Point Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Value") == -1) return 0;
        if (header.indexOf("Units") == -1) return 0;
        if (header.indexOf("Type") == -1) return 0;
        if (header.indexOf("") == -1) return 0;
        if (header.indexOf("State") == -1) return 0;
        if (isLine0ViewEditConnectLogout())
      	  	return 24;
        else return 87;
    }
    case 25: {
        if (displayName.indexOf("Input Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Value") == -1) return 0;
        if (header.indexOf("Units") == -1) return 0;
        if (header.indexOf("") == -1) return 0;
        if (header.indexOf("State") == -1) return 0;
        return 25;
    }
    case 26: {
        if (displayName.indexOf("Output Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Value") == -1) return 0;
        if (header.indexOf("Units") == -1) return 0;       
        if (header.indexOf("") == -1) return 0;
        if (header.indexOf("State") == -1) return 0;
        return 26;
    }
    case 27: {
        if (displayName.indexOf("Numeric Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Value") == -1) return 0;
        if (header.indexOf("Units") == -1) return 0;
        if (header.indexOf("State") == -1) return 0;        
        return 27;
    }
    case 28: {
        if (displayName.indexOf("String Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Value") == -1) return 0;
        if (header.indexOf("State") == -1) return 0;               
        return 28;
    }
    case 29: {
        if (displayName.indexOf("System Variable Summary") == -1) return 0;  
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Value") == -1) return 0;
        if (header.indexOf("State") == -1) return 0;
        if (isLine0ViewEditConnectLogout())
            return 29;
        else return 90;
    }
    case 30: {
        if (displayName.indexOf("Date Time Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Value") == -1) return 0;
        if (header.indexOf("State") == -1) return 0;       
        return 30;
    }
    case 31: {
        if (displayName.indexOf("File Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Description") == -1) return 0;
        if (header.indexOf("Type") == -1) return 0;
        if (header.indexOf("State") == -1) return 0;              
        if (isLine0ViewEditConnectLogout())
            return 31;
        else return 88;
    }
    case 32: {
        if (displayName.indexOf("Program Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Current Line") == -1) return 0;
        if (header.indexOf("") == -1) return 0;
        if (header.indexOf("") == -1) return 0;                       
        if (header.indexOf("") == -1) return 0;                       
        if (header.indexOf("") == -1) return 0;       
        if (header.indexOf("State") == -1) return 0;
        if (isLine0ViewEditConnectLogout())
            return 32;
        else return 89;
    }
    case 33: {
        if (displayName.indexOf("Infinet Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Port") == -1) return 0;
        if (header.indexOf("Model") == -1) return 0;
        if (header.indexOf("Serial Number") == -1) return 0;
        if (header.indexOf("") == -1) return 0;
        if (header.indexOf("Status") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        return 33;
    }
    case 34: {
        if (displayName.indexOf("Controller Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Model") == -1) return 0;
        if (header.indexOf("") == -1) return 0;
        if (header.indexOf("Status") == -1) return 0;       
        return 34;
    }
    case 35: {
        if (displayName.indexOf("Disabled Point Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Value") == -1) return 0;
        if (header.indexOf("Units") == -1) return 0;
        if (header.indexOf("Type") == -1) return 0;
        if (header.indexOf("") == -1) return 0;
        return 35;
    }
    case 36: {
        if (displayName.indexOf("Disabled System Variable Summary") == -1) 
        return 0;  
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Value") == -1) return 0;
        return 36;
    }
    case 37: {
        if (displayName.indexOf("Disabled File Summary") == -1) return 0;
        if (header.indexOf("Name") == -1) return 0;
        if (header.indexOf("Description") == -1) return 0;
        if (header.indexOf("Type") == -1) return 0;        
        return 37;
    }
    }
	return 0;
  }
  
  private int validateLoginDialog() {
      // Login dialog: the View menu bar, a blank row 1, a box around the cursor, and cursor-row
      // text inside the box starting with "User Name" (10) or "Password" (11).
      int mode = 0;
    if (!isLine0ViewEditConnectLogout()) return mode;
    if (getFullLine(1).trim().length() != 0) return mode;
    MarkerPosition [] corners = null;
    try {
      corners = findSurroundingBox();
    }
    catch(Exception ex) {
      return 0;
    }
    // The side columns come from the box corners, so the slice leaves out both '|' borders.
    String line = getFullLine(getCursorLine())
    		.substring(corners[0].column + 1, corners[1].column).trim();
    if (line.startsWith("User Name")) {
      mode = 10;
    }
    else if (line.startsWith("Password")) {
      mode = 11;               
    }
    return mode;
  }
  
  // ********** INFINET Controller Mode
  private int validateSaveOrReloadInfinet(){
	    //check for the "... enter any key word
		    if (getFullLine(0).toUpperCase().indexOf("reload -o".toUpperCase()) != -1 &&
		          getFullLine(1).startsWith(" Enter any key within 60 seconds to start.") &&
		          getFullLine(2).startsWith(" [<ESC> at any point aborts]") &&
		          getCursorLine() < 20) {
		        // Reload prompt: row 0 mentions "reload -o" in any case, rows 1 and 2 hold the
		        // start and abort prompts, and the cursor is above row 20.
		        return 140;
		      }
		      else {
		    	  // Save prompt: the same two prompts under "save infinet" give 136 while the
		    	  // cursor is on row 3 and 138 otherwise. Failing both, a row above the cursor
		    	  // starting with " EndOfReload" gives 137; with the cursor on row 0 that row is
		    	  // out of range and reads as "".
		    	  if (getFullLine(0).toUpperCase().indexOf("save infinet".toUpperCase()) !=
		    	          -1 && getFullLine(1).startsWith(" Enter any key within 60 seconds to start.") &&
		    	          getFullLine(2).startsWith(" [<ESC> at any point aborts]")) {
		    	        if (getCursorLine() == 3) {
		    	          return 136;
		    	        }
		    	        else {
		    	          return 138;
		    	        }
		    	      }
		    	      else if (getFullLine(getCursorLine() - 1).startsWith(" EndOfReload")) {
		                      return 137;
		    	      }
		      }
		      // Returns 0 when some column is non-'N' on both format row 0 and format row 23.
		      for (int i = 0; i < 80; i ++) {
		        if (getFormatLine(0).charAt(i) != 'N' && getFormatLine(23).charAt(i) != 'N') {
		     	       return 0; 
		        }
		      }
		      // Scans rows 0 to 22 in order. A row starting with "---" is logged, reported through
		      // pingFail and gives 1. A row with '|' in column 0 or 79 is a framed screen and
		      // gives 0. After the scan, a screen with any non-space gives 138 and a fully blank
		      // one gives 1; because rows go top down, a framed row above a "---" row decides
		      // first.
		      boolean foundchar = false;
		      for (int i = 0; i < 23; i ++) {
			        String line = getFullLine(i);
			        if (line.startsWith("---")) {
			     	      network.getLogger().severe(line);
			     	      network.pingFail(line);
			     	      return 1;
			        	}
			      if (line.charAt(0) == '|' || line.charAt(79) == '|') {
			    	  return 0;
			    	  }
			      for (int j = 0; j < 80; j ++) {
			          if (line.charAt(j) != ' ')
			               foundchar = true; 
			       }
		    }
		            if (!foundchar){
	    	            return 1;
	            }
		            return 138;
  }
  
  public String getRecovery() {
	  // Recovery for the current screen; this runs every detector through getMode.
	  return getRecovery(getMode());
  }
  
  /**
   * Maps a mode code to the keystrokes to send. Login codes 10 and 11 build the string from the
   * network device's user name and password, separated by a tab and followed by a carriage return.
   * Codes 108 and 109 check row 3 for "Card Information". Codes 136 and 138 send a single ESC (27)
   * and 137 a carriage return; unlisted codes fall to the default.
   */
  public String getRecovery(int mode) {
	  switch (mode) {
case 0:
	  return "";
case 1:
	  return "window";
case 2:
	  return "";
case 3:
	  return "";    
case 4:
	  return "";
case 6:
case 7:
case 8:
case 9:
case 12:
case 13:
case 14:
case 21:
case 24:
case 25:
case 26:
case 27:
case 28:
case 29:
case 30:
case 31:
case 32:
case 33:
case 34:
case 35:
case 36:
case 37:
case 38:
case 39:
case 47:
case 48:
case 58:
case 59:
case 61:
    return "";           
// LOGIN DIALOG  
case 10:
      return "" + network.getNetworkDevice().getUserName() + 
          "\t" + network.getNetworkDevice().getPassword() + "\r" + "";
case 11:
      return "" + network.getNetworkDevice().getUserName() + 
          "\t" + network.getNetworkDevice().getPassword() + "\r" + "";
case 15:
case 22:
      return "";
case 16:
case 17:
case 23:
      return "";   
case 18:
case 20: 
      return "\r";
case 19:
      return "\u001b[D\r\u001bOS\u001bOS";
case 40:
case 41:
case 44:
case 49:
case 50:
case 51:
case 60:
      return "";
case 42:
case 45:
      return "";
case 43:
case 46:
      return "\r\u001bOS\u001bOS";
case 52:
      return "";
case 53:
      return "";
case 55:
case 56:
      return "";
case 57:
      return "";
case 62:
case 63:
case 64:
case 65:
case 66:
case 67:
case 69:
case 70:
case 71:
case 72:
case 73:
      return "";
case 68:
      return "";
case 74:
      return "";
case 75:
      return "";
case 76:
      return "";
case 77:
      return "";
case 78:
case 79:
      return "";
case 80:
case 82:
      return "";
case 81:
      return "";
case 83:
      return "";
case 84:
      return "";
case 85:
      return "";
case 86:
      return "";
case 87:
case 88:
case 89:
case 90:
      return "";
case 91:
      return "";
case 92:
case 93:
case 94:
      return "";
case 95:
case 96:
case 97:
case 98:
case 99:
case 100:
case 101:
case 102:
case 103:
      return "";
case 104:
case 105:
case 106:
case 107:
      return "";
case 108:
      if (getFullLine(3).indexOf("Card Information") != -1) {
        return "";
      }
      return "\r\u001bOS\u001bOS";
case 109:
      if (getFullLine(3).indexOf("Card Information") != -1) {
        return "";
      }
      return "";
case 110:
      return "";
case 111:
      return "";
case 112:
      return "";
case 113:
case 116:
      return "";
case 114:
case 117:
      return "";
case 115:
case 118:
      return "";
case 119:
      return "";
case 120:
      return "";
case 121:
      return "";
case 122:
      return "";
case 123:
case 124:
case 125:
      return "";
case 126:
      return "";
case 127:
      return "";
case 128:
case 130:
case 131:
      return "";
case 129:
case 133:
      return "";
case 132:
      return "";
case 134:
      return "";
case 135:
      return "";
case 136:
case 138:
      return String.valueOf((char)27);
case 137:
      return "\r";
case 139:
      return "";
default:
	return "";
}
}
  
  public boolean isInsertMode() {
    return insertMode;
  }

  /**
   * Insert mode ends only here; processByte sets it but never clears it.
   */
  public void resetInsertMode() {
    insertMode = false;
  }
  
  public void clearScreenBuffer(){
      screenBuffer.clearBuffer();
  }
  
  /**
   * Reports only whether the last processed byte was a BEL.
   */
  public boolean isBell(){
      return bell;
  }

  /**
   * Row that processByte writes to next, 0-based and kept apart from the buffer cursor. Cursor
   * moves set it, and a line feed advances it while clamping it to 23.
   */
  private int line = 0;
  /**
   * Target of the last parsed cursor move, and the row that each terminal update reports.
   */
  private CursorPosition oldPosition = new CursorPosition(0,0);
  /**
   * Column that processByte writes to next. It advances after each text or graphics byte and is
   * set by cursor moves.
   */
  private int col = 0;
  private static final int READING_TEXT              = 0;
  private static final int READING_ESCAPE_SEQUENCE   = 1;
  private static final int POSSIBLE_ESCAPE_SEQUENCE  = 2;
  /**
   * Set by SO (14) and cleared by SI (15).
   */
  private boolean readingGraphics = false;
  private boolean bell = false;
  private BInfinityNetwork network;
  /**
   * Format letter stamped with each text character; it stays 'N' until a text-mode sequence
   * changes it.
   */
  private char currentTextMode = 'N';             
  /**
   * Set by a NUL and cleared by the next byte handled outside an escape sequence.
   */
  private boolean receivedNullCharacter = false;
  private boolean insertMode = false;
  /**
   * Cursor position captured at the last NUL and compared with each later cursor move.
   */
  private CursorPosition insertModeCursorPosition;
  /**
   * Raw bytes collected while backup mode is active; getBackupBytes drains it.
   */
  private StringBuffer backup=new StringBuffer();
  /**
   * Number of consecutive one-column-right moves on one row; insert mode starts once it exceeds 3.
   */
  private int insertMovesCount = 0;
  /**
   * Armed by a first cursor move on the same row, and disarmed by any text byte or by a move to
   * another row.
   */
  private boolean readyToCheckForInsertMoves = false;
}
