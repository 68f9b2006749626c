/*
 * Fetches a list of NamedScore entries for the roster's selected player. requestScores sends the
 * request through ProxyRequestTask with this object as receiver, and onResponse fills entries from
 * the reply. status is 2 while waiting, 1 with no selected player or reply code 9, 0 after codes 2
 * or 4, and 3 makes onResponse drop replies.
 */
package tennis;

import app.net.ProxyRequestTask;
import java.util.Vector;

public final class ScoreFetcher {

    public int    status    = 0;
    private GameEngine    game  = null;
    public Vector entries = null;

    public ScoreFetcher( GameEngine game ) {
        this.game = game;
    }

    public final void requestScores( String message ) {
        PlayerRecord record;
        if( ( record = game.roster.getSelectedPlayer() ) == null ) { status = 1; return; }

        status = 2;
        ProxyRequestTask.login( record.name, record.password, message,
                        Texts.getText( 1045 ), "YOUR_GAME_ID", this );
    }

    public final void onResponse( byte[] body, int code, String message ) {
        if( status == 3 ) return;
        if( code == 2 ) {
            this.entries = new Vector();
            String text   = new String( body );
            for( int offset = 0; offset < body.length; ) {
                int n = text.indexOf("\n", offset);
                // Text after the last newline is not parsed.
                if( n == -1 ) break;

                NamedScore entry = new NamedScore( text.substring( offset, n ) );
                // Entries with zero or negative points are dropped.
                if( entry.points > 0 ) {
                   entries.addElement( entry );
                }
                offset = n + 1;
            }
            status = 0;
        } else if( code == 4 ) {
            status = 0;
        } else if( code == 9 ) {
            status = 1;
        }
    }
}
