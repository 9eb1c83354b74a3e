/*
 * Draws a provider icon from one of three model kinds: a vector icon tinted by the model, or PNG
 * or SVG bytes loaded asynchronously through Coil. Each bitmap branch remembers its own image
 * loader with an SVG decoder, builds a request from the raw bytes and fits the image inside the
 * modifier's bounds. A null model draws nothing.
 */
package io.synolio.client.ui.compose.common.providers

import android.content.Context
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil3.ImageLoader
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.svg.SvgDecoder

@Composable
fun ProviderIcon(
    modifier: Modifier = Modifier,
    providerIconModel: ProviderIconModel?
) {
    when (providerIconModel) {
        is ProviderIconModel.Mdi -> Icon(
            imageVector = providerIconModel.icon,
            contentDescription = "Provider Icon",
            modifier = modifier,
            tint = providerIconModel.tint,
        )

        is ProviderIconModel.Png -> {
            val context = LocalContext.current
            // remember has no keys, so the loader is built once when this branch enters
            // composition and reused across recompositions.
            val imageLoader = remember {
                getImageLoader(context)
            }

            // The request is rebuilt on every recomposition, and the raw bytes are the data Coil
            // decodes.
            val imageRequest = ImageRequest.Builder(context)
                .data(providerIconModel.imageBytes)
                .build()

            AsyncImage(
                model = imageRequest,
                contentDescription = "Provider Icon",
                imageLoader = imageLoader,
                modifier = modifier,
                contentScale = ContentScale.Fit,
            )
        }

        is ProviderIconModel.Svg -> {
            val context = LocalContext.current
            val imageLoader = remember {
                getImageLoader(context)
            }

            val imageRequest = ImageRequest.Builder(context)
                .data(providerIconModel.svgBytes)
                .build()

            AsyncImage(
                model = imageRequest,
                contentDescription = "Provider Icon",
                imageLoader = imageLoader,
                modifier = modifier,
                contentScale = ContentScale.Fit,
            )
        }

        // With no model nothing is emitted.
        null -> {}
    }
}

// Image loader that can also decode SVG data.
private fun getImageLoader(
    context: Context
): ImageLoader {
    return ImageLoader.Builder(context)
        .components {
            add(SvgDecoder.Factory())
        }
        .build()
}
