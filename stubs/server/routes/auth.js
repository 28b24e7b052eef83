/*
 * Stand-in backend, sign-up, sign-in and password reset: verification codes (printed on the
 * console as "CODE <email-or-mobile> <code>"), x-verify-token, register, login (x-auth-token),
 * forgot password, logout (player id).
 */
'use strict';

module.exports = function (app) {
    const {store, route, log, fail, str} = app;

    // The addresses a body names: e-mail, and mobile as country code + number.
    function targets(body) {
        const list = [];
        if (str(body.email)) list.push(str(body.email));
        if (str(body.mobileNo)) list.push(app.mobileOf(body.mobileCountry, body.mobileNo));
        return list;
    }

    function registerKey(body) {
        return 'register:' + str(body.email).toLowerCase() + '|' + app.digits(body.mobileCountry) + '|' + app.digits(body.mobileNo);
    }

    function checkFree(email, mobileCountry, mobileNo) {
        if (email && app.findUserByEmail(email)) fail(409, 'An account with this e-mail already exists.');
        if (mobileNo && app.findUserByMobile(mobileCountry, mobileNo)) fail(409, 'An account with this mobile number already exists.');
    }

    // The account a reset request names: by e-mail first, else by mobile number.
    function resetUser(body) {
        const user = app.findUserByEmail(body.email) || app.findUserByMobile(body.mobileCountry, body.mobileNo);
        if (!user) fail(404, 'No account matches this e-mail or mobile number.');
        return user;
    }

    function addPlayerId(user, playerId) {
        if (str(playerId) && !user.playerIds.includes(str(playerId))) user.playerIds.push(str(playerId));
    }

    // POST_SEND_VERIFICATION_CODE_HTTP {email?, mobileCountry?, mobileNo?}
    route('POST', '/api/auth/verification-code', ctx => {
        const b = ctx.body;
        const to = targets(b);
        if (to.length === 0) fail(400, 'Please enter an e-mail or a mobile number.');
        checkFree(str(b.email), b.mobileCountry, str(b.mobileNo));
        const code = app.newCode();
        store.codes.set(registerKey(b), code);
        to.forEach(t => log('CODE ' + t + ' ' + code));
        return {message: 'A verification code has been sent to ' + to.join(' and ') + '.'};
    }, {auth: false});

    // POST_VERIFY_CODE_HTTP {email?, mobileCountry?, mobileNo?, token} -> header x-verify-token
    route('POST', '/api/auth/verify-code', ctx => {
        const b = ctx.body;
        const key = registerKey(b);
        if (!store.codes.has(key)) fail(400, 'Please ask for a verification code first.');
        if (store.codes.get(key) !== str(b.token)) fail(400, 'The verification code is incorrect.');
        store.codes.delete(key);
        const verifyToken = app.newId() + app.newId();
        store.verifyTokens.set(verifyToken, {
            email: str(b.email), mobileCountry: str(b.mobileNo) ? str(b.mobileCountry) : '', mobileNo: str(b.mobileNo)
        });
        return {message: 'Code verified.', headers: {'x-verify-token': verifyToken}};
    }, {auth: false});

    // POST_REGISTER_HTTP {firstname, lastname, playerId, password} with header x-verify-token,
    // or (SignUpActivity) {emailMobile, deviceToken, playerId, password} -> header x-auth-token
    route('POST', '/api/auth/register', ctx => {
        const b = ctx.body;
        let who;
        const verifyToken = ctx.req.headers['x-verify-token'];
        if (verifyToken) {
            who = store.verifyTokens.get(verifyToken);
            if (!who) fail(401, 'The verification has expired. Please ask for a new code.');
        } else if (str(b.emailMobile)) {
            const a = str(b.emailMobile);
            who = a.includes('@') ? {email: a, mobileCountry: '', mobileNo: ''} : {email: '', mobileCountry: '', mobileNo: a};
        } else {
            fail(401, 'Please verify your e-mail or mobile number first.');
        }
        if (!str(b.password)) fail(400, 'Please enter a password.');
        checkFree(who.email, who.mobileCountry, who.mobileNo);
        if (verifyToken) store.verifyTokens.delete(verifyToken);
        const time = app.now();
        const user = {
            _id: app.newId(),
            firstname: str(b.firstname),
            lastname: str(b.lastname),
            email: who.email,
            mobileCountry: who.mobileCountry,
            mobileNo: who.mobileNo,
            password: app.hashPassword(str(b.password)),
            profileImage: '',
            type: 'Free',
            status: 'active',
            role: 'user',
            isVerified: !!verifyToken,
            dateCreation: time,
            dateUpdate: time,
            lastLogin: time,
            playerIds: []
        };
        addPlayerId(user, b.playerId);
        store.users.set(user._id, user);
        // Invitations sent to this address before the account existed now reach the new user, and
        // conversations that named the address as a device member take the user in as a member.
        for (const inv of store.invitations.values()) {
            if (inv.userInvited || !app.addressMatches(inv.address, user)) continue;
            inv.userInvited = user._id;
            inv.dateUpdate = time;
            for (const conv of store.conversations.values()) {
                if (!conv.deviceMembers.includes(inv._id)) continue;
                conv.deviceMembers = conv.deviceMembers.filter(id => id !== inv._id);
                if (!conv.members.includes(user._id)) conv.members.push(user._id);
            }
        }
        const token = app.issueToken(user);
        return {message: (user.firstname ? 'Welcome, ' + user.firstname + '!' : 'Welcome!') + ' Your account has been created.', data: app.userOut(user),
            headers: {'x-auth-token': token}};
    }, {auth: false});

    // POST_LOGIN_HTTP {email | mobileCountry + mobileNo, password, playerId} -> header x-auth-token
    route('POST', '/api/auth/login', ctx => {
        const b = ctx.body;
        const user = str(b.email) ? app.findUserByEmail(b.email) : app.findUserByMobile(b.mobileCountry, b.mobileNo);
        if (!user || !app.checkPassword(str(b.password), user.password)) {
            fail(401, 'The e-mail, mobile number or password is incorrect.');
        }
        addPlayerId(user, b.playerId);
        user.lastLogin = app.now();
        const token = app.issueToken(user);
        return {message: 'Welcome back, ' + user.firstname + '!', data: app.userOut(user), headers: {'x-auth-token': token}};
    }, {auth: false});

    // PUT_FORGET_PWD_HTTP {email?, mobileCountry?, mobileNo?}
    route('PUT', '/api/auth/password/forgot', ctx => {
        const user = resetUser(ctx.body);
        const code = app.newCode();
        store.codes.set('reset:' + user._id, code);
        const to = targets(ctx.body).filter(t => app.addressMatches(t, user));
        to.forEach(t => log('CODE ' + t + ' ' + code));
        return {message: 'A verification code has been sent to ' + to.join(' and ') + '.'};
    }, {auth: false});

    // PUT_VERIFY_FORGET_PWD_HTTP {email?, mobileCountry?, mobileNo?, token}
    route('PUT', '/api/auth/password/verify', ctx => {
        const user = resetUser(ctx.body);
        const code = store.codes.get('reset:' + user._id);
        if (!code) fail(400, 'Please ask for a verification code first.');
        if (code !== str(ctx.body.token)) fail(400, 'The verification code is incorrect.');
        return {message: 'Code verified. Please choose a new password.'};
    }, {auth: false});

    // PUT_UPDATE_FORGET_PWD_HTTP {email?, mobileCountry?, mobileNo?, token, newPassword}
    route('PUT', '/api/auth/password/reset', ctx => {
        const user = resetUser(ctx.body);
        const code = store.codes.get('reset:' + user._id);
        if (!code || code !== str(ctx.body.token)) fail(400, 'The verification code is incorrect.');
        if (!str(ctx.body.newPassword)) fail(400, 'Please enter a new password.');
        store.codes.delete('reset:' + user._id);
        user.password = app.hashPassword(str(ctx.body.newPassword));
        user.dateUpdate = app.now();
        return {message: 'Your password has been changed. Please log in.'};
    }, {auth: false});

    // DELETE_LOGOUT_PLAYER_ID_HTTP {playerId}: the device stops getting pushes, the token ends.
    route('DELETE', '/api/auth/logout', ctx => {
        const playerId = str(ctx.body.playerId);
        ctx.user.playerIds = ctx.user.playerIds.filter(p => p !== playerId);
        store.tokens.delete(ctx.token);
        return {message: 'You have been logged out.'};
    });
};
