// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.text.Cue): only a parameter type of the Player.Listener
// callbacks that LiveActivity overrides; the stand-in player never reports it.
package com.google.android.exoplayer2.text;

public final class Cue {
}
