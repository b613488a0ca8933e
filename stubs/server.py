"""Stand-in server for the hosts the conference app calls, so it can run offline under Robolectric.

It answers GET and POST, by Host header, on both ports (HTTPS 443 and HTTP 80 by default):
  * the event service  - app.eventservice.example, app.events.example, api.events-portal.example
                         (POST /api/v3/getEvent login, GET /api/v3/<event>/<file>.json?api_key=..)
  * image hosts        - app.conference.example, conference.example, events.example, app.example
                         (placeholder PNGs for every image path named in the data)
  * Twitter            - api.twitter.com (OAuth 1.0a sign-in: request_token, authenticate,
                         access_token, verify_credentials; search/tweets, statuses/update)
  * Parse              - api.parse.com (POST events/AppOpened; POST class queries: where, order)
  * Google geocoding   - maps.google.com (/maps/api/geocode/json)
Every answer is computed from the request and the files under --data (default: stubs/data).

Run (as root for ports 80/443), from the repo root, after a build has made the certificate and
its trust store in target/stubs/ (mvn generate-test-resources):
  python3 stubs/server.py [--cert target/stubs/cert.pem] [--key target/stubs/key.pem] [--data stubs/data]
                          [--http-port 80] [--https-port 443]
It prints "ready" once both sockets listen. Point the JVM at it with -Djdk.net.hosts.file=stubs/hosts.
"""
import argparse, hashlib, json, os, re, ssl, struct, sys, threading, time, zlib
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
EVENT_FILES = {
    'app.eventservice.example': {'getAboutModule', 'getMapsModule', 'getModules'},
    'app.events.example': {'getRecipe', 'getPhotosModule', 'getSessions'},
    'api.events-portal.example': {'getSocialModule', 'getSpeakers', 'getSponsorsModule', 'getTracks'},
}
IMAGE_HOSTS = {'app.conference.example', 'conference.example', 'events.example', 'app.example'}
DATA = None                      # data folder, set in main()
LOCK = threading.Lock()
REQUEST_TOKENS = {}              # request token -> {secret, callback, verifier}
NEW_TWEETS = []                  # tweets posted while running (stored data files stay untouched)
IMAGE_PATHS = set()              # image paths the data names, found in main()


def load(*parts):
    with open(os.path.join(DATA, *parts), encoding='utf-8') as f:
        return json.load(f)


def digest(*parts):
    return hashlib.sha1('/'.join(map(str, parts)).encode()).hexdigest()


# ---------------------------------------------------------------- images
def image_paths():
    """Every path named in the data: strings that are paths ending .png/.jpg, or the path of a URL."""
    found = set()

    def walk(v):
        if isinstance(v, dict):
            for x in v.values(): walk(x)
        elif isinstance(v, list):
            for x in v: walk(x)
        elif isinstance(v, str):
            path = urlsplit(v).path if v.startswith(('http://', 'https://')) else v
            if path.startswith('/') and path.lower().endswith(('.png', '.jpg')):
                found.add(path)
    for root, _, files in os.walk(DATA):
        for name in files:
            if name.endswith('.json'):
                walk(load(os.path.relpath(os.path.join(root, name), DATA)))
    return found


def png(path, w=400, h=300):
    rgb = hashlib.md5(path.encode()).digest()[:3]
    raw = (b'\x00' + rgb * w) * h
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


# ---------------------------------------------------------------- twitter helpers
def tw_date(iso):
    return datetime.strptime(iso, '%Y-%m-%dT%H:%M:%SZ').strftime('%a %b %d %H:%M:%S +0000 %Y')


def tw_user(u):
    return {'id': u['id'], 'id_str': str(u['id']), 'name': u['name'], 'screen_name': u['screen_name'],
            'location': '', 'description': u.get('description', ''), 'url': None, 'protected': False,
            'followers_count': 10, 'friends_count': 10, 'listed_count': 0, 'favourites_count': 0,
            'statuses_count': 1, 'created_at': tw_date(u['created_at']), 'utc_offset': 0, 'time_zone': 'UTC',
            'geo_enabled': False, 'verified': False, 'lang': 'en', 'contributors_enabled': False,
            'is_translator': False, 'profile_image_url': u['profile_image_url'],
            'profile_image_url_https': u['profile_image_url'], 'profile_background_color': 'FFFFFF',
            'profile_text_color': '333333', 'profile_link_color': '0084B4',
            'profile_sidebar_fill_color': 'DDEEF6', 'profile_sidebar_border_color': 'C0DEED',
            'profile_background_image_url': None, 'profile_background_image_url_https': None,
            'profile_background_tile': False, 'profile_use_background_image': False,
            'default_profile': True, 'default_profile_image': False, 'following': False,
            'follow_request_sent': False, 'notifications': False}


def tw_status(t, users):
    tags = [{'text': m.group(1), 'indices': [m.start(), m.end()]} for m in re.finditer(r'#(\w+)', t['text'])]
    return {'id': t['id'], 'id_str': str(t['id']), 'text': t['text'], 'created_at': tw_date(t['created_at']),
            'source': 'web', 'truncated': False, 'in_reply_to_status_id': None, 'in_reply_to_status_id_str': None,
            'in_reply_to_user_id': None, 'in_reply_to_user_id_str': None, 'in_reply_to_screen_name': None,
            'user': tw_user(users[t['user']]), 'geo': None, 'coordinates': None, 'place': None,
            'contributors': None, 'retweet_count': 0, 'favorite_count': 0, 'favorited': False,
            'retweeted': False, 'lang': 'en', 'metadata': {'result_type': 'recent', 'iso_language_code': 'en'},
            'entities': {'hashtags': tags, 'symbols': [], 'urls': [], 'user_mentions': []}}


def access_token(u):
    """Access tokens are derived from the account, so they stay valid across restarts."""
    return '%d-%s' % (u['id'], digest('token', u['screen_name'])[:24]), digest('secret', u['screen_name'])[:32]


def oauth_params(headers, form):
    p = {k: unquote(v) for k, v in re.findall(r'(\w+)="([^"]*)"', headers.get('Authorization') or '')}
    p.update({k: v[0] for k, v in form.items() if k.startswith('oauth_')})
    return p


# ---------------------------------------------------------------- handler
class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    server_version = 'StandIn/1.0'
    timeout = 30

    def setup(self):
        super().setup()
        if isinstance(self.request, ssl.SSLSocket):
            self.request.do_handshake()   # here, in the request thread, not in accept()

    def log_message(self, *args):
        pass

    def send(self, code, body, ctype='application/json; charset=utf-8', headers=()):
        if not isinstance(body, bytes):
            body = (json.dumps(body) if not isinstance(body, str) else body).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        for k, v in headers:
            self.send_header(k, v)
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        self.dispatch()

    do_POST = do_GET

    def dispatch(self):
        self.body = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        url = urlsplit(self.path)
        self.query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        host = (self.headers.get('Host') or '').split(':')[0].lower()
        try:
            if host in EVENT_FILES:
                self.event_service(host, url.path)
            elif host in IMAGE_HOSTS:
                self.image(url.path)
            elif host == 'api.twitter.com':
                self.twitter(url.path)
            elif host == 'api.parse.com':
                self.parse(url.path)
            elif host == 'maps.google.com':
                self.geocode(url.path)
            else:
                self.send(404, {'error': 'unknown host %s' % host})
        except Exception as e:  # a broken data file should answer 500, not hang the client
            self.send(500, {'error': '%s: %s' % (type(e).__name__, e)})

    def form(self):
        return parse_qs(self.body.decode('utf-8'), keep_blank_values=True)

    # ------------------------------------------------------------ event service
    def event_service(self, host, path):
        if path == '/api/v3/getEvent':
            if self.command != 'POST':
                return self.send(405, {'error': 'use POST'})
            f = self.form()
            email, password = f.get('email', [''])[0].strip().lower(), f.get('password', [''])[0]
            user = next((u for u in load('users.json')['users'] if u['email'].lower() == email), None)
            if not user or user['password'] != password:
                return self.send(200, {'error': 'Wrong email or password'})
            events = {e['id']: e for e in load('events.json')['events']}
            return self.send(200, {'events': [{k: events[i][k] for k in ('id', 'api_key', 'name', 'status')}
                                              for i in user['events'] if i in events]})
        m = re.fullmatch(r'/api/v3/(\d+)/(\w+)\.json', path)
        event = m and next((e for e in load('events.json')['events'] if e['id'] == int(m.group(1))), None)
        if not event:
            return self.send(404, {'error': 'unknown event'})
        if self.query.get('api_key') != event['api_key']:
            return self.send(401, {'error': 'missing or wrong api_key'})
        name = m.group(2)
        if name not in EVENT_FILES[host] or not os.path.isfile(os.path.join(DATA, str(event['id']), name + '.json')):
            return self.send(404, {'error': 'unknown file %s' % name})
        self.send(200, load(str(event['id']), name + '.json'))

    # ------------------------------------------------------------ images
    def image(self, path):
        if path in IMAGE_PATHS:
            return self.send(200, png(path), 'image/png')
        self.send(404, 'not found\n', 'text/plain')

    # ------------------------------------------------------------ twitter
    def twitter(self, path):
        data = load('twitter', 'tweets.json')
        users = {u['screen_name']: u for u in data['users']}
        form = self.form() if self.command == 'POST' else {}
        oauth = oauth_params(self.headers, form)
        if path == '/oauth/request_token':
            token, secret = digest('rt', time.time(), os.urandom(8))[:24], digest('rts', os.urandom(8))[:32]
            with LOCK:
                REQUEST_TOKENS[token] = {'secret': secret, 'callback': oauth.get('oauth_callback', 'twittercallback:///'),
                                         'verifier': digest('v', token)[:16]}
            return self.send(200, 'oauth_token=%s&oauth_token_secret=%s&oauth_callback_confirmed=true' % (token, secret),
                             'text/html; charset=utf-8')
        if path == '/oauth/authenticate':
            rt = REQUEST_TOKENS.get(self.query.get('oauth_token'))
            if not rt:
                return self.send(401, 'Invalid request token\n', 'text/plain')
            cb = rt['callback'] + ('&' if '?' in rt['callback'] else '?')
            loc = cb + 'oauth_token=%s&oauth_verifier=%s' % (self.query['oauth_token'], rt['verifier'])
            return self.send(302, 'Redirecting\n', 'text/plain', [('Location', loc)])
        if path == '/oauth/access_token':
            with LOCK:
                rt = REQUEST_TOKENS.get(oauth.get('oauth_token'))
                if not rt or rt['verifier'] != oauth.get('oauth_verifier'):
                    return self.send(401, 'Invalid request token or verifier\n', 'text/plain')
                del REQUEST_TOKENS[oauth['oauth_token']]
            u = users[data['sign_in_as']]
            token, secret = access_token(u)
            return self.send(200, 'oauth_token=%s&oauth_token_secret=%s&user_id=%d&screen_name=%s'
                             % (token, secret, u['id'], u['screen_name']), 'text/html; charset=utf-8')
        me = next((u for u in data['users'] if access_token(u)[0] == oauth.get('oauth_token')), None)
        if not me:
            return self.send(401, {'errors': [{'message': 'Invalid or expired token', 'code': 89}]})
        if path == '/1.1/account/verify_credentials.json':
            return self.send(200, tw_user(me))
        if path == '/1.1/search/tweets.json':
            raw = self.query.get('q', '')
            q = raw.strip().lower()
            count, max_id = int(self.query.get('count') or 15), int(self.query.get('max_id') or 0)
            with LOCK:
                tweets = data['tweets'] + NEW_TWEETS
            hits = sorted((t for t in tweets if q in t['text'].lower() and (not max_id or t['id'] <= max_id)),
                          key=lambda t: -t['id'])
            page = hits[:count]
            meta = {'completed_in': 0.001, 'count': count, 'query': quote(raw, safe=''),
                    'max_id': page[0]['id'] if page else 0, 'max_id_str': str(page[0]['id'] if page else 0),
                    'since_id': 0, 'since_id_str': '0',
                    'refresh_url': '?since_id=%d&q=%s' % (hits[0]['id'] if hits else 0, quote(raw, safe=''))}
            if len(hits) > count:
                meta['next_results'] = '?max_id=%d&q=%s&count=%d' % (page[-1]['id'] - 1, quote(raw, safe=''), count)
            return self.send(200, {'statuses': [tw_status(t, users) for t in page], 'search_metadata': meta})
        if path == '/1.1/statuses/update.json' and self.command == 'POST':
            text = form.get('status', [''])[0]
            if not text:
                return self.send(403, {'errors': [{'message': 'Missing required parameter: status.', 'code': 170}]})
            with LOCK:
                tid = max(t['id'] for t in data['tweets'] + NEW_TWEETS) + 1
                tweet = {'id': tid, 'user': me['screen_name'], 'text': text,
                         'created_at': datetime.now(timezone.utc).strftime('%Y-%m-%dT%H:%M:%SZ')}
                NEW_TWEETS.append(tweet)
            return self.send(200, tw_status(tweet, users))
        self.send(404, {'errors': [{'message': 'Sorry, that page does not exist', 'code': 34}]})

    # ------------------------------------------------------------ parse
    def parse(self, path):
        if path.startswith('/1/events/'):
            return self.send(200, {})
        m = re.fullmatch(r'/1/classes/(\w+)', path)
        if not m:
            return self.send(404, {'code': 100, 'error': 'unknown endpoint %s' % path})
        # parse-android 1.10.0 POSTs the query as JSON with "_method":"GET", "where" as a JSON *string*
        # and "order" as the field the app sorts by, ascending.
        q = json.loads(self.body or b'{}')
        if q.get('_method') != 'GET':
            return self.send(400, {'code': 119, 'error': 'the stand-in only answers queries'})
        try:
            rows = load('parse', m.group(1) + '.json')['results']
        except FileNotFoundError:
            rows = []
        where = json.loads(q.get('where') or '{}')
        rows = [r for r in rows if all(r.get(k) == v for k, v in where.items())]
        if q.get('order'):
            rows.sort(key=lambda r: (r.get(q['order']) is not None, r.get(q['order'])))
        self.send(200, {'results': rows})

    # ------------------------------------------------------------ geocoding
    def geocode(self, path):
        if path != '/maps/api/geocode/json':
            return self.send(404, {'status': 'INVALID_REQUEST', 'results': []})
        want = ' '.join(self.query.get('address', '').split()).lower()
        p = next((p for p in load('places.json')['places'] if ' '.join(p['address'].split()).lower() == want), None)
        if not p:
            return self.send(200, {'status': 'ZERO_RESULTS', 'results': []})
        comp = lambda long, short, kind: {'long_name': long, 'short_name': short, 'types': [kind, 'political']}
        self.send(200, {'status': 'OK', 'results': [{
            'address_components': [comp(p['locality'], p['locality'], 'locality'),
                                   comp(p['county'], p['county'], 'administrative_area_level_2'),
                                   comp(p['region'], p['region_short'], 'administrative_area_level_1'),
                                   comp(p['country'], p['country_short'], 'country')],
            'formatted_address': p['formatted_address'], 'types': ['street_address'],
            'geometry': {'location': {'lat': p['lat'], 'lng': p['lng']}, 'location_type': 'ROOFTOP'}}]})


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        pass  # failed TLS handshakes and dropped connections are not worth a traceback


def main():
    root = os.path.dirname(HERE)
    ap = argparse.ArgumentParser(description='Stand-in server for the conference app.')
    ap.add_argument('--cert', default=os.path.join(root, 'target', 'stubs', 'cert.pem'))
    ap.add_argument('--key', default=os.path.join(root, 'target', 'stubs', 'key.pem'))
    ap.add_argument('--data', default=os.path.join(HERE, 'data'))
    ap.add_argument('--http-port', type=int, default=80)
    ap.add_argument('--https-port', type=int, default=443)
    args = ap.parse_args()
    global DATA, IMAGE_PATHS
    DATA = os.path.abspath(args.data)
    IMAGE_PATHS = image_paths()
    ctx = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    ctx.load_cert_chain(args.cert, args.key)
    http = Server(('127.0.0.1', args.http_port), Handler)
    https = Server(('127.0.0.1', args.https_port), Handler)
    https.socket = ctx.wrap_socket(https.socket, server_side=True, do_handshake_on_connect=False)
    for s in (http, https):
        threading.Thread(target=s.serve_forever, daemon=True).start()
    print('ready', flush=True)
    try:
        threading.Event().wait()
    except KeyboardInterrupt:
        pass


if __name__ == '__main__':
    main()
