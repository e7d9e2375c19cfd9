package cookies;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory by domain: a cookie set by any host of the target domain is kept for the
 * whole domain and sent to every host in it. Cookies of hosts outside the domain are kept for
 * their own hosts, or dropped when filterCurrentApp is set.
 */
public class DomainCookieJar implements CookieJar {
    private final String domain;
    private final boolean filterCurrentApp;
    private final List<Cookie> cookies = new ArrayList<>();

    public DomainCookieJar(String domain, boolean filterCurrentApp) {
        this.domain = domain;
        this.filterCurrentApp = filterCurrentApp;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        String host = url.host();
        boolean inDomain = host.equals(domain) || host.endsWith("." + domain);
        if (!inDomain && filterCurrentApp) {
            return;
        }
        for (Cookie cookie : received) {
            if (inDomain) {
                Cookie.Builder shared = new Cookie.Builder().name(cookie.name()).value(cookie.value())
                        .domain(domain).path(cookie.path()).expiresAt(cookie.expiresAt());
                if (cookie.secure()) shared.secure();
                if (cookie.httpOnly()) shared.httpOnly();
                cookie = shared.build();
            }
            Iterator<Cookie> it = cookies.iterator();
            while (it.hasNext()) {
                Cookie old = it.next();
                if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                        && old.path().equals(cookie.path())) {
                    it.remove();
                }
            }
            cookies.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        long now = System.currentTimeMillis();
        List<Cookie> matching = new ArrayList<>();
        Iterator<Cookie> it = cookies.iterator();
        while (it.hasNext()) {
            Cookie cookie = it.next();
            if (cookie.expiresAt() < now) {
                it.remove();
            } else if (cookie.matches(url)) {
                matching.add(cookie);
            }
        }
        return matching;
    }
}
