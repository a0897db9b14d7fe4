/*
 * Captures the SocketApi type as a Kodein type token for injection.
 */
package com.bratalia.music.ui.fragment.chatRoom

import com.bratalia.music.network.sockets.SocketApi
import org.kodein.di.TypeReference

class SocketApiTypeRef : TypeReference<SocketApi>()
