package content

typealias ChannelBody = io.ktor.http.content.OutgoingContent.WriteChannelContent
