/*
 * Stand-in for the app's backend, which can't be had. A small working replacement: the HTTP routes
 * the app calls (paths as in src/main/res/values/strings_http.xml) and the socket.io chat, with
 * everything kept in memory for as long as the process runs. Codes that would go out by e-mail or
 * SMS are printed on the console instead.
 *
 * Start: node stubs/server/server.js   (env PORT, default 3000; env HOST, default 127.0.0.1)
 *
 * Replies: {"message": "...", "data": {...} or [...]} with status 200; errors with status >= 400
 * and {"message": "..."}. Authenticated requests carry the header x-auth-token.
 *
 * Console lines (one each):
 *   listening on <port>
 *   CODE <email-or-mobile> <code>      a verification code "sent" (mobile as country code + number)
 *   LINK <email> <url>                  an e-mail change confirmation link "sent"
 *   INVITE <email-or-mobile> <name>     a contact invitation "sent" to an address
 *   REPORT <messageId> <userId>         a reported message
 *   EXPORT <userId> <bytes>             a data export prepared
 */
'use strict';

const http = require('http');
const crypto = require('crypto');
const Busboy = require('busboy');
const socketio = require('socket.io');

// ---------------------------------------------------------------------------------------------
// Store
// ---------------------------------------------------------------------------------------------
const store = {
    users: new Map(),          // id -> user (with password hash)
    tokens: new Map(),         // x-auth-token -> user id
    codes: new Map(),          // purpose key -> code
    verifyTokens: new Map(),   // x-verify-token -> {email, mobileCountry, mobileNo}
    pendingMobile: new Map(),  // user id -> {mobileCountry, mobileNo, code}
    pendingEmail: new Map(),   // link token -> {user, email}
    invitations: new Map(),    // id -> contact invitation
    pods: new Map(),           // id -> pod or event
    conversations: new Map(),  // id -> conversation
    messages: new Map(),       // id -> message
    uploads: new Map(),        // id -> {meta, data}
    reports: []
};

// ---------------------------------------------------------------------------------------------
// Helpers shared by the route modules
// ---------------------------------------------------------------------------------------------
function newId() {
    return crypto.randomBytes(12).toString('hex');
}

let lastTime = 0;
// ISO time, strictly increasing, so that paging by timestamp never skips or repeats a row.
function now() {
    lastTime = Math.max(Date.now(), lastTime + 1);
    return new Date(lastTime).toISOString();
}

function log(line) {
    console.log(line);
}

class HttpError extends Error {
    constructor(status, message) {
        super(message);
        this.status = status;
    }
}

function fail(status, message) {
    throw new HttpError(status, message);
}

function str(v) {
    return typeof v === 'string' ? v.trim() : '';
}

// A list of ids from a JSON array (nested arrays flattened) or a comma-separated string.
function idList(v) {
    if (Array.isArray(v)) return v.flat(Infinity).filter(x => typeof x === 'string' && x !== '');
    if (typeof v === 'string') return v.split(',').map(s => s.trim()).filter(s => s !== '');
    return [];
}

function unique(list) {
    return Array.from(new Set(list));
}

function hashPassword(password, salt) {
    salt = salt || crypto.randomBytes(8).toString('hex');
    return salt + ':' + crypto.scryptSync(password, salt, 32).toString('hex');
}

function checkPassword(password, hash) {
    return hashPassword(password, hash.split(':')[0]) === hash;
}

function newCode() {
    return String(crypto.randomInt(0, 1000000)).padStart(6, '0');
}

function mobileOf(country, number) {
    return str(country) + str(number);
}

function digits(s) {
    return String(s || '').replace(/[^\d]/g, '');
}

function findUserByEmail(email) {
    email = str(email).toLowerCase();
    if (!email) return null;
    for (const u of store.users.values()) if (u.email.toLowerCase() === email) return u;
    return null;
}

function findUserByMobile(country, number) {
    const n = digits(number);
    if (!n) return null;
    for (const u of store.users.values()) {
        if (digits(u.mobileNo) === n && (!country || digits(u.mobileCountry) === digits(country))) return u;
    }
    return null;
}

// An address typed by a user (e-mail, or mobile number with or without its country code).
function addressMatches(address, u) {
    address = str(address);
    if (address.includes('@')) return u.email !== '' && u.email.toLowerCase() === address.toLowerCase();
    const a = digits(address).replace(/^00/, '');
    return a !== '' && u.mobileNo !== '' && (a === digits(u.mobileNo) || a === digits(u.mobileCountry + u.mobileNo));
}

function findUserByAddress(address) {
    for (const u of store.users.values()) if (addressMatches(address, u)) return u;
    return null;
}

function issueToken(user) {
    const token = crypto.randomBytes(24).toString('hex');
    store.tokens.set(token, user._id);
    return token;
}

// Accepted contacts of a user: ids of the other side of each accepted invitation.
function contactIds(userId) {
    const ids = [];
    for (const inv of store.invitations.values()) {
        if (inv.status !== 'AC') continue;
        if (inv.userCreation === userId && inv.userInvited) ids.push(inv.userInvited);
        else if (inv.userInvited === userId) ids.push(inv.userCreation);
    }
    return unique(ids).filter(id => store.users.has(id));
}

// Invitations a user sent to an address that belongs to nobody yet (device contacts).
function deviceContactIds(userId) {
    const ids = [];
    for (const inv of store.invitations.values()) {
        if (inv.userCreation === userId && !inv.userInvited) ids.push(inv._id);
    }
    return ids;
}

function podsOf(userId) {
    return Array.from(store.pods.values()).filter(p => p.owner === userId || p.members.includes(userId));
}

// Everyone in a conversation: owner, direct members and the members of its pods, less those who
// left.
function conversationMembers(conv) {
    let ids = [conv.owner].concat(conv.members);
    for (const podId of conv.pods) {
        const pod = store.pods.get(podId);
        if (pod) ids = ids.concat(pod.owner, pod.members);
    }
    return unique(ids).filter(id => store.users.has(id) && (id === conv.owner || !conv.left.includes(id)));
}

function conversationsOf(userId) {
    return Array.from(store.conversations.values()).filter(c => conversationMembers(c).includes(userId));
}

function userOut(u) {
    return {
        _id: u._id,
        firstname: u.firstname,
        lastname: u.lastname,
        email: u.email,
        mobileCountryNo: u.mobileCountry,
        mobileCountry: u.mobileCountry,
        mobileNo: u.mobileNo,
        profileImage: u.profileImage,
        type: u.type,
        status: u.status,
        role: u.role,
        isVerified: u.isVerified,
        dateCreation: u.dateCreation,
        dateUpdate: u.dateUpdate,
        lastLogin: u.lastLogin,
        conversations: conversationsOf(u._id).map(c => c._id),
        pods: podsOf(u._id).map(p => p._id),
        contacts: contactIds(u._id),
        deviceContacts: deviceContactIds(u._id),
        playerIds: u.playerIds.slice()
    };
}

// A device contact (an invited address with no account yet), shaped as a user.
function deviceOut(inv) {
    const isEmail = inv.address.includes('@');
    return {
        _id: inv._id,
        firstname: inv.address,
        lastname: '',
        email: isEmail ? inv.address : '',
        mobileCountryNo: '',
        mobileCountry: '',
        mobileNo: isEmail ? '' : inv.address,
        profileImage: '',
        status: 'invited',
        dateCreation: inv.dateCreation,
        dateUpdate: inv.dateUpdate,
        contactType: 'Device',
        contactStatus: inv.status
    };
}

function podOut(p) {
    return {
        _id: p._id, name: p.name, image: p.image, owner: p.owner,
        members: p.members.slice(), moderators: p.moderators.slice(), invitees: p.invitees.slice(),
        security: p.security.slice(), theme: p.theme, status: p.status,
        coverImg: p.coverImg, coverImgSrc: p.coverImgSrc, bannerImg: p.bannerImg, bannerImgSrc: p.bannerImgSrc,
        eventDate: p.eventDate, locationName: p.locationName, address: p.address,
        longitude: p.longitude, latitude: p.latitude,
        userCreation: p.userCreation, userRelease: p.userRelease, userUpdate: p.userUpdate,
        dateCreation: p.dateCreation, dateUpdate: p.dateUpdate, dateRelease: p.dateRelease
    };
}

function sysName(conv) {
    const names = conversationMembers(conv).map(id => store.users.get(id).firstname);
    for (const id of conv.deviceMembers) {
        const inv = store.invitations.get(id);
        if (inv) names.push(inv.address);
    }
    return names.join(', ');
}

function conversationOut(conv) {
    return {
        _id: conv._id, name: conv.name, sysName: sysName(conv), image: conv.image, owner: conv.owner,
        members: conv.members.slice(), deviceMembers: conv.deviceMembers.slice(), pods: conv.pods.slice(),
        userCreation: conv.userCreation, dateCreation: conv.dateCreation, dateUpdate: conv.dateUpdate
    };
}

function messageStatus(msg) {
    if (msg.recipients.length === 0) return 'S';
    if (msg.recipients.every(r => r.status >= 2)) return 'R';
    if (msg.recipients.every(r => r.status >= 1)) return 'D';
    return 'S';
}

function messageOut(msg) {
    const conv = store.conversations.get(msg.conversation);
    const poster = store.users.get(msg.postedBy);
    const read = msg.recipients.filter(r => r.status >= 2).length;
    return {
        _id: msg._id,
        foreignChatId: msg._id,
        conversation: msg.conversation,
        message: msg.message,
        from: msg.postedBy,
        postedBy: msg.postedBy,
        postedByName: msg.postedByName,
        postedByProfile: poster ? poster.profileImage : '',
        status: messageStatus(msg),
        attachments: msg.attachments.map(a => ({type: a.type, refId: a.refId})),
        dateCreation: msg.dateCreation,
        dateUpdate: msg.dateUpdate,
        pod: conv ? conv.pods.filter(id => store.pods.has(id)).map(id => podOut(store.pods.get(id))) : [],
        recipients: msg.recipients.map(r => ({
            _id: r._id, user: r.user, status: r.status, count: msg.recipients.length, current: read, pod: r.pod
        }))
    };
}

// Stores a message from a member of a conversation; everyone else in it becomes a recipient.
function createMessage(conv, user, id, text, attachments) {
    const time = now();
    const podOfUser = uid => conv.pods.find(p => store.pods.has(p) && store.pods.get(p).members.includes(uid)) || '';
    const msg = {
        _id: id || newId(),
        conversation: conv._id,
        message: typeof text === 'string' ? text : '',
        postedBy: user._id,
        postedByName: user.firstname,
        attachments: (Array.isArray(attachments) ? attachments : [])
            .filter(a => a && typeof a.refId === 'string')
            .map(a => ({type: String(a.type), refId: a.refId})),
        recipients: conversationMembers(conv).filter(id2 => id2 !== user._id)
            .map(uid => ({_id: newId(), user: uid, status: 0, pod: podOfUser(uid)})),
        dateCreation: time,
        dateUpdate: time
    };
    store.messages.set(msg._id, msg);
    conv.dateUpdate = time;
    return msg;
}

function uploadOut(up) {
    return {
        _id: up._id, mimeType: up.mimeType, status: 'active', location: '/api/uploads/' + up.kind + '/' + up._id,
        userUploaded: up.userUploaded, dateUploaded: up.dateUploaded, dateExpire: '', name: up.name
    };
}

function saveUpload(file, user, kind) {
    const up = {
        _id: newId(), kind: kind, field: file.field, name: file.filename || file.field,
        mimeType: file.mimeType, data: file.data, userUploaded: user._id, dateUploaded: now()
    };
    store.uploads.set(up._id, up);
    return up;
}

// ---------------------------------------------------------------------------------------------
// HTTP routing
// ---------------------------------------------------------------------------------------------
const routes = [];

/**
 * Registers a handler. The handler gets ctx {req, res, params, query, body, files, user, token}
 * and returns {message, data, headers} or null when it has written the response itself.
 * opts.auth === false: no x-auth-token needed. opts.multipart: the body is multipart/form-data.
 */
function route(method, path, handler, opts) {
    opts = opts || {};
    const keys = [];
    const re = new RegExp('^' + path.replace(/:(\w+)/g, (m, k) => {
        keys.push(k);
        return '([^/]+)';
    }) + '$');
    routes.push({method, re, keys, handler, auth: opts.auth !== false, multipart: !!opts.multipart});
}

function readBody(req) {
    return new Promise((resolve, reject) => {
        const chunks = [];
        req.on('data', c => chunks.push(c));
        req.on('end', () => resolve(Buffer.concat(chunks)));
        req.on('error', reject);
    });
}

function readMultipart(req) {
    return new Promise((resolve, reject) => {
        let bb;
        try {
            bb = Busboy({headers: req.headers});
        } catch (e) {
            return reject(new HttpError(400, 'Expected a multipart upload.'));
        }
        const fields = {};
        const files = [];
        bb.on('field', (name, value) => {
            fields[name] = value;
        });
        bb.on('file', (name, stream, info) => {
            const chunks = [];
            stream.on('data', c => chunks.push(c));
            stream.on('end', () => files.push({
                field: name, filename: info.filename, mimeType: info.mimeType, data: Buffer.concat(chunks)
            }));
        });
        bb.on('close', () => resolve({fields, files}));
        bb.on('error', () => reject(new HttpError(400, 'Malformed multipart upload.')));
        req.pipe(bb);
    });
}

function sendJson(res, status, body, headers) {
    const text = JSON.stringify(body);
    res.writeHead(status, Object.assign({
        'Content-Type': 'application/json; charset=utf-8',
        'Content-Length': Buffer.byteLength(text)
    }, headers || {}));
    res.end(text);
}

async function handle(req, res) {
    const url = new URL(req.url, 'http://localhost');
    const path = url.pathname.length > 1 ? url.pathname.replace(/\/+$/, '') : url.pathname;
    let found = null;
    let match = null;
    for (const r of routes) {
        if (r.method !== req.method) continue;
        match = r.re.exec(path);
        if (match) {
            found = r;
            break;
        }
    }
    if (!found) {
        req.resume();
        return sendJson(res, 404, {message: 'Not found: ' + req.method + ' ' + path});
    }
    const ctx = {req, res, params: {}, query: Object.fromEntries(url.searchParams), body: {}, files: []};
    found.keys.forEach((k, i) => {
        ctx.params[k] = decodeURIComponent(match[i + 1]);
    });
    if (found.auth) {
        ctx.token = req.headers['x-auth-token'] || '';
        ctx.user = store.users.get(store.tokens.get(ctx.token));
        if (!ctx.user) {
            req.resume();
            return sendJson(res, 401, {message: 'Please log in again.'});
        }
    }
    if (found.multipart) {
        const parts = await readMultipart(req);
        ctx.body = parts.fields;
        ctx.files = parts.files;
    } else {
        const text = (await readBody(req)).toString('utf8').trim();
        if (text !== '') {
            try {
                ctx.body = JSON.parse(text);
            } catch (e) {
                throw new HttpError(400, 'The request body is not valid JSON.');
            }
            if (ctx.body === null || typeof ctx.body !== 'object') ctx.body = {};
        }
    }
    const reply = await found.handler(ctx);
    if (reply) {
        const body = {message: reply.message};
        if (reply.data !== undefined) body.data = reply.data;
        sendJson(res, reply.status || 200, body, reply.headers);
    }
}

const server = http.createServer((req, res) => {
    handle(req, res).catch(e => {
        if (!(e instanceof HttpError)) console.error(e);
        if (!res.headersSent) {
            sendJson(res, e instanceof HttpError ? e.status : 500,
                {message: e instanceof HttpError ? e.message : 'Server error.'});
        }
    });
});

const io = socketio(server);

const app = {
    store, route, io, log, fail, HttpError, newId, now, str, idList, unique,
    hashPassword, checkPassword, newCode, mobileOf, digits, issueToken,
    findUserByEmail, findUserByMobile, findUserByAddress, addressMatches,
    contactIds, deviceContactIds, podsOf, conversationMembers, conversationsOf,
    userOut, deviceOut, podOut, conversationOut, messageOut, messageStatus, createMessage,
    uploadOut, saveUpload
};

require('./routes/auth')(app);
require('./routes/profile')(app);
require('./routes/contacts_pods')(app);
require('./routes/conversations')(app);
require('./routes/uploads')(app);
require('./routes/wall')(app);

const port = process.env.PORT === undefined ? 3000 : Number(process.env.PORT);
const host = process.env.HOST || '127.0.0.1';
server.listen(port, host, () => {
    log('listening on ' + server.address().port);
});
