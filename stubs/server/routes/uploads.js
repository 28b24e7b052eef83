/*
 * Stand-in backend, uploads: chat images, voice and video messages are kept in memory and served
 * back by id (profile, pod and conversation images are uploaded through their own routes and
 * served here too).
 */
'use strict';

module.exports = function (app) {
    const {store, route, fail} = app;

    // POST_CHAT_IMG_HTTP (multipart, one or more images) -> one attachment per image
    route('POST', '/api/uploads/images', ctx => {
        if (ctx.files.length === 0) fail(400, 'No image was uploaded.');
        return {
            message: ctx.files.length === 1 ? 'Image uploaded.' : ctx.files.length + ' images uploaded.',
            data: ctx.files.map(f => app.uploadOut(app.saveUpload(f, ctx.user, 'images')))
        };
    }, {multipart: true});

    // POST_UPLOAD_AUDIO_HTTP, POST_UPLOAD_VIDEO_HTTP (multipart, one file) -> its attachment
    for (const kind of ['audio', 'video']) {
        route('POST', '/api/uploads/' + kind, ctx => {
            if (ctx.files.length === 0) fail(400, 'No file was uploaded.');
            return {message: 'File uploaded.', data: app.uploadOut(app.saveUpload(ctx.files[0], ctx.user, kind))};
        }, {multipart: true});
    }

    // GET_IMAGE_HTTP, GET_AUDIO_DOWNLOAD_HTTP, GET_VIDEO_DOWNLOAD_HTTP + id: the file itself.
    for (const kind of ['images', 'audio', 'video']) {
        route('GET', '/api/uploads/' + kind + '/:id', ctx => {
            const up = store.uploads.get(ctx.params.id);
            if (!up) fail(404, 'File not found.');
            ctx.res.writeHead(200, {
                'Content-Type': up.mimeType || 'application/octet-stream',
                'Content-Length': up.data.length
            });
            ctx.res.end(up.data);
            return null;
        }, {auth: false});
    }
};
