/*
 * Extends CookieJarImpl so that cookies from hosts of one domain are rewritten before the parent
 * class stores and matches them.
 */
package cookies;

import com.sobot.chat.core.http.cookie.CookieJarImpl;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * Keeps cookies in memory by domain: a cookie set by any host of the target domain is kept for the
 * whole domain and sent to every host in it. Cookies of hosts outside the domain are kept for
 * their own hosts, or dropped when filterCurrentApp is set.
 */
public class DomainCookieJar extends CookieJarImpl {
    private final String domain;
    private final boolean filterCurrentApp;

    public DomainCookieJar(String domain, boolean filterCurrentApp) {
        this.domain = domain;
        this.filterCurrentApp = filterCurrentApp;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> received) {
        String host = url.host();
        // Example with domain example.com: example.com and api.example.com match, while
        // badexample.com does not.
        boolean inDomain = host.equals(domain) || host.endsWith("." + domain);
        if (!inDomain && filterCurrentApp) {
            return;
        }
        List<Cookie> kept = new ArrayList<>();
        for (Cookie cookie : received) {
            if (inDomain) {
                // Rebuilt with an explicit domain, which OkHttp matches for that domain and all
                // its subdomains. Name, value, path, expiry, secure and httpOnly carry over.
                Cookie.Builder shared = new Cookie.Builder().name(cookie.name()).value(cookie.value())
                        .domain(domain).path(cookie.path()).expiresAt(cookie.expiresAt());
                if (cookie.secure()) shared.secure();
                if (cookie.httpOnly()) shared.httpOnly();
                cookie = shared.build();
            }
            kept.add(cookie);
        }
        super.saveFromResponse(url, kept);
    }
}
