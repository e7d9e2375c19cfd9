package requestbuilder;

/** HttpClient hands these out; nothing in the app builds a request with one yet. */
public class PostBuilder {
}
