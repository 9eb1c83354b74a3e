/*
 * Holds fixed composable lambdas for the search screen. They are kept in an object, so each use
 * shares one stored instance instead of building a new lambda. The LazyGridItemScope receivers let
 * the section headers be passed in as grid item content. Each header renders SectionHeader with
 * its own section title.
 */
package io.synolio.client.ui.compose.search

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSearchScreenKt {
  /**
   * The content description gives the arrow an accessible label.
   */
  internal val backIcon: @Composable () -> Unit = @Composable {
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
  }

  internal val tracksHeader: @Composable LazyGridItemScope.() -> Unit = @Composable {
    SectionHeader("Tracks")
  }

  internal val artistsHeader: @Composable LazyGridItemScope.() -> Unit = @Composable {
    SectionHeader("Artists")
  }

  internal val albumsHeader: @Composable LazyGridItemScope.() -> Unit = @Composable {
    SectionHeader("Albums")
  }

  internal val playlistsHeader: @Composable LazyGridItemScope.() -> Unit = @Composable {
    SectionHeader("Playlists")
  }

  internal val podcastsHeader: @Composable LazyGridItemScope.() -> Unit = @Composable {
    SectionHeader("Podcasts")
  }

  internal val radioHeader: @Composable LazyGridItemScope.() -> Unit = @Composable {
    SectionHeader("Radio")
  }

  /**
   * Small body text from the theme typography marks this label as secondary.
   */
  internal val libraryOnlyLabel: @Composable () -> Unit = @Composable {
    Text("In library only", style = MaterialTheme.typography.bodySmall)
  }}
