/*
 * Stand-in backend, contacts and pods: contact lists, invitations by address (printed on the
 * console as "INVITE <address> <inviter>"), accepting and removing contacts; pods and events
 * (an event is a pod with a date, a place and a cover image): list, create, image, update, delete.
 */
'use strict';

module.exports = function (app) {
    const {store, route, log, fail, str, idList} = app;

    function withContact(user, type, status) {
        return Object.assign(app.userOut(user), {contactType: type, contactStatus: status});
    }

    // The user first (only with all=true), then accepted contacts; with all=true also the people
    // invited and not yet accepted, and the invited addresses that have no account (device
    // contacts). The pod screens pick members from the list without the user.
    function contactList(me, all) {
        const list = all ? [app.userOut(me)] : [];
        const seen = new Set([me._id]);
        for (const id of app.contactIds(me._id)) {
            seen.add(id);
            list.push(withContact(store.users.get(id), 'Invited', 'AC'));
        }
        if (!all) return list;
        for (const inv of store.invitations.values()) {
            if (inv.userCreation !== me._id || inv.status !== 'PE') continue;
            if (!inv.userInvited) {
                list.push(app.deviceOut(inv));
            } else if (!seen.has(inv.userInvited) && store.users.has(inv.userInvited)) {
                seen.add(inv.userInvited);
                list.push(withContact(store.users.get(inv.userInvited), 'Invited', 'PE'));
            }
        }
        return list;
    }

    // An invitation between two users, whichever way it went.
    function invitationBetween(a, b) {
        for (const inv of store.invitations.values()) {
            if ((inv.userCreation === a && inv.userInvited === b) || (inv.userCreation === b && inv.userInvited === a)) return inv;
        }
        return null;
    }

    function deleteInvitation(inv) {
        store.invitations.delete(inv._id);
        for (const conv of store.conversations.values()) conv.deviceMembers = conv.deviceMembers.filter(id => id !== inv._id);
    }

    // GET_RETRIEVE_ALL_CONTACTS_HTTP
    route('GET', '/api/contacts', ctx => ({message: 'Contacts.', data: contactList(ctx.user, true)}));

    // GET_RETRIEVE_ACTIVE_CONTACTS_HTTP
    route('GET', '/api/contacts/active', ctx => ({message: 'Active contacts.', data: contactList(ctx.user, false)}));

    // POST_INVITE_CONTACT_HTTP {invitees: "a@b.c,+447700900123"}
    route('POST', '/api/contacts/invite', ctx => {
        const me = ctx.user;
        const addresses = idList(ctx.body.invitees);
        if (addresses.length === 0) fail(400, 'Please enter at least one e-mail address or mobile number.');
        for (const a of addresses) {
            if (!/^[^@\s]+@[^@\s]+\.[^@\s]+$/.test(a) && !/^\+?[\d\s-]{6,}$/.test(a)) {
                fail(400, a + ' is not an e-mail address or a mobile number.');
            }
        }
        let sent = 0;
        let skipped = 0;
        for (const address of app.unique(addresses)) {
            const target = app.findUserByAddress(address);
            const already = target
                ? target === me || invitationBetween(me._id, target._id)
                : Array.from(store.invitations.values()).some(i => i.userCreation === me._id && !i.userInvited &&
                    i.address.toLowerCase() === address.toLowerCase());
            if (already) {
                skipped++;
                continue;
            }
            const time = app.now();
            const inv = {
                _id: app.newId(), type: 'contact', address, userCreation: me._id,
                userInvited: target ? target._id : null, status: 'PE', userUpdate: me._id,
                dateCreation: time, dateUpdate: time
            };
            store.invitations.set(inv._id, inv);
            log('INVITE ' + address + ' ' + me.firstname);
            sent++;
        }
        let message = sent === 1 ? '1 invitation sent.' : sent + ' invitations sent.';
        if (skipped > 0) message += ' ' + skipped + ' already invited or in your contacts.';
        return {message};
    });

    // PUT_ACCEPT_CONTACT_HTTP + invitation id: the invited user accepts.
    route('PUT', '/api/contacts/accept/:id', ctx => {
        const inv = store.invitations.get(ctx.params.id);
        if (!inv || inv.userInvited !== ctx.user._id) fail(404, 'This invitation was not found.');
        if (inv.status === 'AC') fail(400, 'This invitation has already been accepted.');
        const inviter = store.users.get(inv.userCreation);
        inv.status = 'AC';
        inv.userUpdate = ctx.user._id;
        inv.dateUpdate = app.now();
        return {message: 'You and ' + inviter.firstname + ' are now contacts.', data: withContact(inviter, 'Invited', 'AC')};
    });

    // DELETE_REMOVE_CONTACT_HTTP + user id (a contact) or invitation id (an invited address).
    route('DELETE', '/api/contacts/:id', ctx => {
        const me = ctx.user._id;
        const id = ctx.params.id;
        if (store.users.has(id)) {
            const inv = invitationBetween(me, id);
            if (!inv) fail(404, 'This contact was not found.');
            deleteInvitation(inv);
            for (const pod of store.pods.values()) {
                if (pod.owner === me) pod.members = pod.members.filter(m => m !== id);
            }
        } else {
            const inv = store.invitations.get(id);
            if (!inv || (inv.userCreation !== me && inv.userInvited !== me)) fail(404, 'This contact was not found.');
            deleteInvitation(inv);
        }
        return {message: 'The contact has been removed.'};
    });

    // ------------------------------------------------------------------ pods and events

    const podFields = ['theme', 'coverImg', 'coverImgSrc', 'bannerImg', 'bannerImgSrc', 'eventDate',
        'locationName', 'address', 'image'];

    function memberIds(pod, list) {
        return app.unique(idList(list)).filter(id => id !== pod.owner && store.users.has(id));
    }

    function applyPod(pod, b) {
        if (b.name !== undefined) {
            if (!str(b.name)) fail(400, 'Please enter a name.');
            pod.name = str(b.name);
        }
        for (const f of podFields) if (typeof b[f] === 'string') pod[f] = b[f];
        // An event's date is kept as a date and sent back with milliseconds, as the app parses it.
        if (str(b.eventDate)) {
            if (isNaN(Date.parse(b.eventDate))) fail(400, 'Please select the event date.');
            pod.eventDate = new Date(b.eventDate).toISOString();
        }
        for (const f of ['longitude', 'latitude']) if (b[f] !== undefined && !isNaN(Number(b[f]))) pod[f] = Number(b[f]);
        if (b.members !== undefined) pod.members = memberIds(pod, b.members);
        for (const f of ['moderators', 'invitees', 'security']) if (b[f] !== undefined) pod[f] = app.unique(idList(b[f]));
    }

    function ownPod(ctx, id) {
        if (!id) fail(400, 'No pod was given.');
        const pod = store.pods.get(id);
        if (!pod || !app.podsOf(ctx.user._id).includes(pod)) fail(404, 'This pod was not found.');
        if (pod.owner !== ctx.user._id) fail(403, 'Only the owner can change this pod.');
        return pod;
    }

    function kind(pod) {
        return pod.eventDate ? 'event' : 'pod';
    }

    // GET_RETRIEVE_ALL_POD_HTTP: pods the user owns or is a member of.
    route('GET', '/api/pods', ctx => ({message: 'Pods.', data: app.podsOf(ctx.user._id).map(app.podOut)}));

    // POST_CREATE_POD_HTTP {name, members, deviceMembers, ...event fields}
    route('POST', '/api/pods', ctx => {
        const time = app.now();
        const pod = {
            _id: app.newId(), name: '', image: '', owner: ctx.user._id, members: [], moderators: [], invitees: [],
            security: [], theme: '', status: 'active', coverImg: '', coverImgSrc: '', bannerImg: '', bannerImgSrc: '',
            eventDate: '', locationName: '', address: '', longitude: 0, latitude: 0,
            userCreation: ctx.user._id, userRelease: '', userUpdate: ctx.user._id,
            dateCreation: time, dateUpdate: time, dateRelease: ''
        };
        if (!str(ctx.body.name)) fail(400, 'Please enter a name.');
        applyPod(pod, ctx.body);
        store.pods.set(pod._id, pod);
        return {message: 'The ' + kind(pod) + ' ' + pod.name + ' has been created.', data: app.podOut(pod)};
    });

    // POST_UPLOAD_POD_IMAGE_HTTP + pod id: the pod's image (a part named cover or banner sets
    // that image instead). Without an id (an event not created yet): the uploaded images, each
    // with its part name as imageType.
    function podImage(ctx) {
        if (ctx.files.length === 0) fail(400, 'No image was uploaded.');
        if (!ctx.params.id) {
            return {
                message: 'Images uploaded.',
                data: ctx.files.map(f => ({imageType: f.field, data: app.uploadOut(app.saveUpload(f, ctx.user, 'images'))}))
            };
        }
        const pod = ownPod(ctx, ctx.params.id);
        for (const f of ctx.files) {
            const id = app.saveUpload(f, ctx.user, 'images')._id;
            if (/cover/i.test(f.field)) pod.coverImg = id;
            else if (/banner/i.test(f.field)) pod.bannerImg = id;
            else pod.image = id;
        }
        pod.userUpdate = ctx.user._id;
        pod.dateUpdate = app.now();
        return {message: 'The image has been uploaded.', data: app.podOut(pod)};
    }
    route('POST', '/api/pods/image', podImage, {multipart: true});
    route('POST', '/api/pods/image/:id', podImage, {multipart: true});

    // PUT_UPDATE_POD_HTTP + pod id, or with the id as "_id" in the body (events).
    function updatePod(ctx) {
        const pod = ownPod(ctx, ctx.params.id || str(ctx.body._id));
        applyPod(pod, ctx.body);
        pod.userUpdate = ctx.user._id;
        pod.dateUpdate = app.now();
        return {message: 'The ' + kind(pod) + ' ' + pod.name + ' has been updated.', data: app.podOut(pod)};
    }
    route('PUT', '/api/pods', updatePod);
    route('PUT', '/api/pods/:id', updatePod);

    // DELETE_POD_HTTP + pod id, or with the id as "_id" in the body (events).
    function deletePod(ctx) {
        const pod = ownPod(ctx, ctx.params.id || str(ctx.body._id));
        store.pods.delete(pod._id);
        for (const conv of store.conversations.values()) conv.pods = conv.pods.filter(id => id !== pod._id);
        return {message: 'The ' + kind(pod) + ' ' + pod.name + ' has been deleted.', data: app.podOut(pod)};
    }
    route('DELETE', '/api/pods', deletePod);
    route('DELETE', '/api/pods/:id', deletePod);
};
