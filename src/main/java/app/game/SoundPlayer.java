/*
 * Loads six sound clips as prefetched MMAPI players when built, then starts, stops, re-levels and
 * closes them by index, using the volume held in the shared GameEngine. Indices 6 and 7 are not
 * clips but short tones. A clip that fails to load prints its stack trace and leaves a null slot,
 * which play, stop and releaseAll skip.
 */
package app.game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import tennis.GameEngine;

public final class SoundPlayer {
	/**
	 * SOUND_PATHS and MIME_TYPES are parallel arrays: entry i of each describes clip i.
	 */
	private static final String[] SOUND_PATHS = { "/sound/title.mid", "/sound/app.amr", "/sound/fault.amr", "/sound/out.amr", "/gfx/sound1.mid", "/sound/winner.mid" };
	private static final String[] MIME_TYPES = { "audio/midi", "audio/amr", "audio/amr", "audio/amr", "audio/midi", "audio/midi" };
	private GameEngine settings = null;
	private Player[] players;
	private VolumeControl[] volumes;

	public SoundPlayer(final GameEngine settings) {
		this.settings = settings;
		this.loadPlayers();
	}

	private void loadPlayers() {
		this.players = new Player[6];
		this.volumes = new VolumeControl[6];
		for (int i = 0; i < 6; ++i) {
			try {
				final InputStream is = this.getClass().getResourceAsStream(SoundPlayer.SOUND_PATHS[i]);
				this.players[i] = Manager.createPlayer(is, SoundPlayer.MIME_TYPES[i]);
				// Prefetching acquires the clip's resources up front so a later start has less to
				// do.
				this.players[i].prefetch();
				this.volumes[i] = (VolumeControl) this.players[i]
						.getControl("VolumeControl");
				this.volumes[i].setLevel(this.settings.volume);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public final void play(final int index) {
		// A volume of 0 silences both clips and tones.
		if (this.settings.volume == 0)
			return;
		try {
			if (index >= 6) {
				int note = 0;
				switch (index) {
				case 6: {
					note = 80;
					break;
				}
				case 7: {
					note = 70;
					break;
				}
				}
				// playTone takes a MIDI note, a duration in milliseconds and a 0 to 100 volume, so
				// index 6 plays note 80 and index 7 plays note 70, each for 80 ms.
				Manager.playTone(note, 80, this.settings.volume);
				return;
			}
			if (this.players[index] == null) {
				return;
			}
			// A clip that is already playing keeps running and is not restarted, and the level is
			// reset just before each start so volume changes take effect.
			if (this.players[index].getState() != Player.STARTED) {
				this.volumes[index].setLevel(this.settings.volume);
				this.players[index].start();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public final void stop(final int index) {
		// Indices 6 and up are tones, which need no stopping.
		if (index < 6) {
			if (this.players[index] == null) {
				return;
			}
			try {
				if (this.players[index].getState() == Player.STARTED) {
					this.players[index].stop();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public final void applyVolume() {
		for (int i = 0; i < 6; ++i) {
			if (this.volumes[i] != null) {
				try {
					this.volumes[i].setLevel(this.settings.volume);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	public final void releaseAll() {
		for (int i = 0; i < 6; ++i) {
			if (this.players[i] != null) {
				try {
					// Each clip is stopped before it is closed.
					this.stop(i);
					this.players[i].close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
