/*
 * Persists the GameEngine state as record 1 of an RMS record store. load opens or creates the
 * store, then either restores the engine from record 1 or, on first use, creates that record and
 * fills it through save. save serializes through GameEngine.writeState and overwrites record 1, so
 * it needs the store that load opened. Every exception is swallowed, so a failed read leaves the
 * engine as it was.
 */
package tennis;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * 游戏数据的持久化。
 */
public final class GameStorage {
    /** 记录存储 */
    RecordStore store = null;
    
    private GameEngine game = null;
    
    public GameStorage(GameEngine game) {
        this.game = game;
    }
    
    /**
     * 读取游戏状态与比赛数据。
     */
    public final void load() {
        try {
            store = RecordStore.openRecordStore("RFT_1_11_2", true);

            if (store.getNumRecords() < 1) {
                // In a new store the first added record gets ID 1, so this empty record is the one
                // that save overwrites and load reads.
                store.addRecord(null, 0, 0);
                save();
                return;
            }

            // 读取全局设置/比赛数据
            try {
                byte[] data = store.getRecord(1);
                ByteArrayInputStream baos1 = new ByteArrayInputStream(data);
                DataInputStream daos = new DataInputStream(baos1);
                game.readState(daos);
                daos.close();
                baos1.close();
            } catch (Exception x) {
            }
        } catch (Exception x) {
            return;
        }
    }

    /**
     * 保存游戏状态与比赛数据。 
     */
    public final void save() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            game.writeState(dos);

            dos.close();
            byte[] data = baos.toByteArray();
            store.setRecord(1, data, 0, data.length);
            baos.close();
        } catch (Exception x) {
        }
    }
}
