/*
 * Defines the SOAP single sign-on calls and the XML envelopes they send. Each envelope is a
 * template holding a token, JOSSO_SESSION_ID or JOSSO_ASSERTION_ID, that callers swap for a real
 * id with String.replace before posting. The three POST methods send the finished XML body as
 * text/xml and return a reactive stream of the raw response. Their relative paths resolve against
 * urlSessionAuth. Sign-in and sign-off share the identity provider path, while the session lookup
 * goes to the identity manager path.
 */
package com.draviren.reachall.network;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ISoapApiService {
    /**
     * The base URL comes from a system property with a built-in fallback. It ends in a slash so
     * the relative POST paths are appended under it.
     */
    String urlSessionAuth = System.getProperty("reachall.sso.gateway", "http://sso-gateway.example/");

    /**
     * The token text is the same as the constant's name. The templates embed it literally, so
     * replacing the constant's value finds the spot to fill.
     */
    String JOSSO_SESSION_ID = "JOSSO_SESSION_ID";
    String JOSSO_ASSERTION_ID = "JOSSO_ASSERTION_ID";
    /**
     * This sign-off envelope carries the session id, put in the ssoSessionId element through the
     * JOSSO_SESSION_ID token.
     */
    String soapenvSignoff = "<soapenv:Envelope\n" +
                            "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                            "\txmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
                            "\txmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
                            "\txmlns:glob=\"http://josso.org/gateway/ws/1.1/wsdl/soapbinding/IdentityProvider/globalSignoff\">\n" +
                            "\t<soapenv:Header/>\n" +
                            "\t<soapenv:Body>\n" +
                            "\t\t<glob:globalSignoff soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                            "\t\t\t<GlobalSignoffRequest xsi:type=\"prot:GlobalSignoffRequestType\"\n" +
                            "\t\t\t\txmlns:prot=\"http://josso.org/gateway/ws/1.1/protocol\">\n" +
                            "\t\t\t\t<ssoSessionId xsi:type=\"xsd:string\">"+JOSSO_SESSION_ID+"</ssoSessionId>\n" +
                            "\t\t\t</GlobalSignoffRequest>\n" +
                            "\t\t</glob:globalSignoff>\n" +
                            "\t</soapenv:Body>\n" +
                            "</soapenv:Envelope>";

    /**
     * This envelope asks which user owns a session and uses the same session-id token as the
     * sign-off envelope.
     */
    String soapenvSessionCheck = "<soapenv:Envelope\n" +
                                 "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                                 "\txmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
                                 "\txmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
                                 "\txmlns:fin=\"http://josso.org/gateway/ws/1.1/wsdl/soapbinding/IdentityManager/findUserInSession\">\n" +
                                 "\t<soapenv:Header/>\n" +
                                 "\t<soapenv:Body>\n" +
                                 "\t\t<fin:findUserInSession soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                                 "\t\t\t<FindUserInSessionRequest xsi:type=\"prot:FindUserInSessionRequestType\"\n" +
                                 "\t\t\t\txmlns:prot=\"http://josso.org/gateway/ws/1.1/protocol\">\n" +
                                 "\t\t\t\t<ssoSessionId xsi:type=\"xsd:string\">"+JOSSO_SESSION_ID+"</ssoSessionId>\n" +
                                 "\t\t\t</FindUserInSessionRequest>\n" +
                                 "\t\t</fin:findUserInSession>\n" +
                                 "\t</soapenv:Body>\n" +
                                 "</soapenv:Envelope>";
    /**
     * This envelope trades an assertion id for a session. It is the only template that uses the
     * JOSSO_ASSERTION_ID token.
     */
    String soapenvAuth = "<soapenv:Envelope\n" +
                         "\txmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n" +
                         "\txmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"\n" +
                         "\txmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"\n" +
                         "\txmlns:res=\"http://josso.org/gateway/ws/1.1/wsdl/soapbinding/IdentityProvider/resolveAuthenticationAssertion\">\n" +
                         "\t<soapenv:Header/>\n" +
                         "\t<soapenv:Body>\n" +
                         "\t\t<res:resolveAuthenticationAssertion soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                         "\t\t\t<ResolveAuthenticationAssertionRequest xsi:type=\"prot:ResolveAuthenticationAssertionRequestType\"\n" +
                         "\t\t\t\txmlns:prot=\"http://josso.org/gateway/ws/1.1/protocol\">\n" +
                         "\t\t\t\t<assertionId xsi:type=\"xsd:string\">"+JOSSO_ASSERTION_ID+"</assertionId>\n" +
                         "\t\t\t</ResolveAuthenticationAssertionRequest>\n" +
                         "\t\t</res:resolveAuthenticationAssertion>\n" +
                         "\t</soapenv:Body>\n" +
                         "</soapenv:Envelope>";

    /**
     * The SOAP envelope is passed as the raw String body. The client must therefore turn a String
     * into plain text rather than JSON.
     */
    @Headers({"Content-Type: text/xml", "Accept-Charset: utf-8","SOAPAction: add"})
    @POST("josso/services/SSOIdentityProvider?wsdl")
    Observable<ResponseBody> postSessionAuthRequest(@Body String body);
    /**
     * This lookup is the only call that posts to the identity manager path.
     */
    @Headers({"Content-Type: text/xml", "Accept-Charset: utf-8","SOAPAction: add"})
    @POST("josso/services/SSOIdentityManager?wsdl")
    Observable<ResponseBody> postSessionCheckRequest(@Body String body);
    @Headers({"Content-Type: text/xml", "Accept-Charset: utf-8","SOAPAction: add"})
    @POST("josso/services/SSOIdentityProvider?wsdl")
    Observable<ResponseBody> postSignoffRequest(@Body String body);


}
