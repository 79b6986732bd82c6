package com.talbenor.free.mp3.music.download.player;

import android.media.MediaPlayer;

import com.talbenor.free.mp3.music.download.data.model.PlayerSong;

import java.util.List;

/**
 * What the screens ask of the player. A Java interface, so that its getters read both as calls
 * and as Kotlin properties.
 */
public interface PlayerAdapter {

    boolean isMediaPlayer();

    boolean isPlaying();

    void onPauseActivity();

    void onResumeActivity();

    void setPlaybackInfoListener(PlaybackInfoListener listener);

    MediaPlayer getMediaPlayer();

    PlayerSong getCurrentSong();

    int getPlayerPosition();

    @PlaybackInfoListener.State
    int getState();

    void setCurrentSong(PlayerSong song, List<PlayerSong> songs);

    void initMediaPlayer();

    void skip(boolean isNext);

    void resumeOrPause();

    void instantReset();

    void seekTo(int position);
}
