/*
 * Builds a RESTEasy dispatcher with the injector factory, the Base64 parameter converter, the
 * Base64 encoding interceptor and the text/plain-as-XML reader, registers Resource per request,
 * and sends mock requests through it. The tests expect path, query and form values sent as
 * XmlBase64 text to arrive decoded, while plain values pass through unchanged. They also check
 * conversion to the parameter's declared type, the source chosen by @Base64Param, an encoded
 * response for an annotated method, and XML read from a text/plain body. DISPATCHER is built once
 * and shared by every test except the last one, which builds a bare dispatcher.
 */
package com.lorrodor.core.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lorrodor.core.rs.spi.LorrodorInjectorFactory;
import com.lorrodor.core.rs.spi.TextPlainAsXmlMessageReader;
import com.lorrodor.core.util.XmlBase64;

import java.math.BigDecimal;

import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.Encoded;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.core.SynchronousDispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.plugins.providers.StringTextStar;
import org.jboss.resteasy.spi.ResteasyProviderFactory;
import org.junit.Test;

public class RsJobsTest {

    @XmlEnum
    public enum Color {
        RED, GREEN;

        /**
         * Upper-casing before valueOf lets "green" give GREEN.
         */
        public static Color fromValue(String value) {
            return valueOf(value.toUpperCase());
        }
    }

    public enum Day {
        MON, TUE;

        /**
         * Any value that starts with "m" gives MON and anything else gives TUE, so "mx" gives MON.
         */
        public static Day fromString(String value) {
            return value.startsWith("m") ? MON : TUE;
        }
    }

    @XmlRootElement
    public static class Item {
        public String name;
    }

    @Path("/r")
    @Produces(MediaType.TEXT_PLAIN)
    public static class Resource {
        @GET
        @Path("/path/{p}")
        public String path(@PathParam("p") String p, @QueryParam("q") String q, @QueryParam("n") @DefaultValue("7") int n) {
            return p + "|" + q + "|" + n;
        }

        @GET
        @Path("/types")
        public String types(@QueryParam("i") Integer i, @QueryParam("l") long l, @QueryParam("b") BigDecimal b,
                @QueryParam("w") Long w,
                @QueryParam("c") Color c, @QueryParam("d") Day d) {
            // String concatenation makes absent boxed and enum values show as "null", while the
            // primitive long shows as 0.
            return i + "|" + l + "|" + b + "|" + w + "|" + c + "|" + d;
        }

        @POST
        @Path("/form")
        @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
        public String form(@FormParam("f") String f, @FormParam("e") @Encoded String e) {
            return f + "|" + e;
        }

        @POST
        @Path("/ints/{p}")
        @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
        public String ints(@PathParam("p") int p, @QueryParam("q") int q, @FormParam("f") int f) {
            return p + "|" + q + "|" + f;
        }

        @POST
        @Path("/b64/{x}")
        @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
        public String base64(@Base64Param("x") String x, @Base64Param(value = "q", type = ParamType.QUERY) String q,
                @Base64Param(value = "f", type = ParamType.FORM) String f,
                @Base64Param(value = "h", type = ParamType.HEADER) String h,
                @Base64Param(value = "c", type = ParamType.COOKIE) String c) {
            return x + "|" + q + "|" + f + "|" + h + "|" + c;
        }

        @GET
        @Path("/secret")
        @Base64Param
        public String secret() {
            return "secret";
        }

        @POST
        @Path("/item")
        @Consumes(MediaType.TEXT_PLAIN)
        public String item(Item item) {
            // item is null when no registered reader turns the text/plain body into an Item.
            return item == null ? "no item" : item.name;
        }
    }

    static Dispatcher dispatcher(ResteasyProviderFactory factory) {
        // null gives the default mock dispatcher. Otherwise the given provider factory is used,
        // which is how textBodiesAreReadAsXml builds a bare one.
        Dispatcher dispatcher = factory == null ? MockDispatcherFactory.createDispatcher() : new SynchronousDispatcher(factory);
        ResteasyProviderFactory providers = dispatcher.getProviderFactory();
        // The injector factory is set before the resource is registered, so Resource's parameters
        // are injected through it.
        providers.setInjectorFactory(new LorrodorInjectorFactory());
        providers.registerProvider(Base64ParamConverterProvider.class);
        providers.registerProvider(Base64EncodingInterceptor.class);
        providers.registerProvider(TextPlainAsXmlMessageReader.class);
        dispatcher.getRegistry().addPerRequestResource(Resource.class);
        return dispatcher;
    }

    static final Dispatcher DISPATCHER = dispatcher(null);

    static MockHttpResponse send(Dispatcher dispatcher, MockHttpRequest request) {
        MockHttpResponse response = new MockHttpResponse();
        dispatcher.invoke(request, response);
        return response;
    }

    static String get(String uri) throws Exception {
        MockHttpResponse response = send(DISPATCHER, MockHttpRequest.get(uri));
        // The body is used as the failure message, which shows the server's error.
        assertEquals(response.getContentAsString(), 200, response.getStatus());
        return response.getContentAsString();
    }

    @Test
    public void pathAndQueryValuesArriveDecodedOrAsSent() throws Exception {
        // An encoded path value and a plain query value both reach the method as the original
        // text.
        assertEquals("ann|bob|7", get("/r/path/" + XmlBase64.encode("ann") + "?q=bob"));
        assertEquals("ann|b ob|3", get("/r/path/ann?q=" + XmlBase64.encode("b ob") + "&n=3"));
    }

    @Test
    public void valuesAreConvertedToTheParameterType() throws Exception {
        // An encoded "8" converts to a Long. "green" and "mx" go through the enums' own factory
        // methods.
        assertEquals("5|6|1.5|8|GREEN|MON", get("/r/types?i=5&l=6&b=1.5&w=" + XmlBase64.encode("8") + "&c=green&d=mx"));
        assertEquals("null|0|null|null|null|null", get("/r/types"));
        // A query value that does not parse as an Integer gives 400.
        assertEquals(400, send(DISPATCHER, MockHttpRequest.get("/r/types?i=x")).getStatus());
    }

    @Test
    public void primitiveValuesArriveDecoded() throws Exception {
        MockHttpRequest request = MockHttpRequest.post("/r/ints/" + XmlBase64.encode("1") + "?q=" + XmlBase64.encode("12"))
                .contentType(MediaType.APPLICATION_FORM_URLENCODED).addFormHeader("f", XmlBase64.encode("3"));
        assertEquals("1|12|3", send(DISPATCHER, request).getContentAsString());
        request = MockHttpRequest.post("/r/ints/x?q=2").contentType(MediaType.APPLICATION_FORM_URLENCODED);
        // A path value that cannot become an int gives 404, not 400.
        assertEquals(404, send(DISPATCHER, request).getStatus());
    }

    @Test
    public void formValuesArriveDecodedAndEncodedOnesAgainEncoded() throws Exception {
        MockHttpRequest request = MockHttpRequest.post("/r/form").contentType(MediaType.APPLICATION_FORM_URLENCODED)
                .addFormHeader("f", XmlBase64.encode("a b")).addFormHeader("e", "c d");
        // f arrives decoded, and the @Encoded e stays form-encoded.
        assertEquals("a b|c+d", send(DISPATCHER, request).getContentAsString());
    }

    @Test
    public void base64ParamsReadEveryKindOfParameter() throws Exception {
        MockHttpRequest request = MockHttpRequest.post("/r/b64/" + XmlBase64.encode("p") + "?q=" + XmlBase64.encode("q"))
                .contentType(MediaType.APPLICATION_FORM_URLENCODED).addFormHeader("f", XmlBase64.encode("f"))
                .header("h", XmlBase64.encode("h")).cookie("c", XmlBase64.encode("c"));
        // Each value was encoded before sending, and each arrives decoded whatever its source.
        assertEquals("p|q|f|h|c", send(DISPATCHER, request).getContentAsString());
    }

    @Test
    public void annotatedStringResponsesAreSentEncoded() throws Exception {
        MockHttpResponse response = send(DISPATCHER, MockHttpRequest.get("/r/secret"));
        assertEquals(XmlBase64.encode("secret"), response.getContentAsString());
        // The encoded body is sent without a Content-Length header.
        assertNull(response.getOutputHeaders().getFirst("Content-Length"));
        // An unannotated method on the same dispatcher still answers in plain text.
        assertEquals("x|null|7", get("/r/path/x"));
    }

    @Test
    public void textBodiesAreReadAsXml() throws Exception {
        String xml = "<item><name>pen</name></item>";
        MockHttpRequest request = MockHttpRequest.post("/r/item").contentType(MediaType.TEXT_PLAIN).content(xml.getBytes());
        assertEquals("pen", send(DISPATCHER, request).getContentAsString());
        ResteasyProviderFactory bare = new ResteasyProviderFactory();
        bare.registerProvider(StringTextStar.class);
        request = MockHttpRequest.post("/r/item").contentType(MediaType.TEXT_PLAIN).content(xml.getBytes());
        // With only StringTextStar registered, nothing reads the body as XML, so item is null.
        assertEquals("no item", send(dispatcher(bare), request).getContentAsString());
    }
}
