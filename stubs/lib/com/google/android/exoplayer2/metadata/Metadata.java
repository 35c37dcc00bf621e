// Stand-in for ExoPlayer 2.15 (com.google.android.exoplayer2.metadata.Metadata): only a parameter type of the Player.Listener
// callbacks that LiveActivity overrides; the stand-in player never reports it.
package com.google.android.exoplayer2.metadata;

public final class Metadata {
}
