/*
 * Builds a lookup table from a school's display name to its website address. The table is filled
 * on the first call to getSchoolMap and reused on later calls. It is filled again if it is found
 * null or empty. Two public string fields sit beside it as plain named values.
 */
package com.draviren.reachall.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds general constants used within the App.
 */
public class AppConstants {

    public static String UNIVERSITY = "university";
    public static String WEB_URL = "web_url";

    /**
     * Null until getSchoolMap first runs. After that it holds the one shared map that every caller
     * receives.
     */
    private static Map<String, String> SCHOOL_WEBSITE_MAP;

    /**
     * For getting School Website Map.
     *
     * @return the school map
     */
    public static Map<String, String> getSchoolMap() {

        // The map is rebuilt when it is missing and also when it is empty. For example, if a
        // caller clears the returned map, the next call finds size 0 and puts back all 45 entries.
        // A map that only had some entries removed is not refilled, because it is not empty.
        if (SCHOOL_WEBSITE_MAP == null || SCHOOL_WEBSITE_MAP.isEmpty()) {
            // A HashMap keeps no insertion order, so iterating over it does not follow the order
            // of these put calls. A caller that needs a sorted or stable list must sort the keys
            // itself.
            SCHOOL_WEBSITE_MAP = new HashMap<>();

            // Keys are matched exactly, character for character. This key contains an en dash and
            // accented letters, so a lookup using a hyphen or unaccented text returns null rather
            // than this entry's address.
            SCHOOL_WEBSITE_MAP.put("CEIA – Centro de Capacitação em Educação Inclusiva e Acessibilidade",
                    "https://sites.google.com/canoasedu.rs.gov.br/ceiacanoas");

            // Each later put adds one name and address pair. Because every name here is distinct,
            // no put overwrites an earlier one, and the finished map holds 45 entries.
            SCHOOL_WEBSITE_MAP.put("EMEF Arthur Oscar Jochims",
                    "https://sites.google.com/canoasedu.rs.gov.br/sitedaemefarthuroscarjochims");

            SCHOOL_WEBSITE_MAP.put("EMEF Arthur Pereira de Vargas",
                    "https://sites.google.com/canoasedu.rs.gov.br/apvoficial");

            SCHOOL_WEBSITE_MAP.put("EMEF Assis Brasil",
                    "https://sites.google.com/view/emefassisbrasil");

            SCHOOL_WEBSITE_MAP.put("EMEF Barão de Mauá",
                    "https://sites.google.com/view/emefbaraodemaua");

            SCHOOL_WEBSITE_MAP.put("EMEF Bilíngue para Surdos Vitória",
                    "https://sites.google.com/canoasedu.rs.gov.br/sinalariovitoria");

            SCHOOL_WEBSITE_MAP.put("EMEF Carlos Drummond de Andrade",
                    "https://sites.google.com/canoasedu.rs.gov.br/emef-carlos-drummond");

            // Some addresses end in a slash and others do not. They are stored exactly as written,
            // so anything comparing or joining addresses must allow for both forms.
            SCHOOL_WEBSITE_MAP.put("EMEF Castelo Branco",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefcastelobranco/");

            SCHOOL_WEBSITE_MAP.put("EMEF Ceará",
                    "https://sites.google.com/canoasedu.rs.gov.br/emef-cear-canoas-rs");

            SCHOOL_WEBSITE_MAP.put("EMEF Coronel Francisco Pinto Bandeira",
                    "https://sites.google.com/canoasedu.rs.gov.br/site-cfpb");

            SCHOOL_WEBSITE_MAP.put("EMEF David Canabarro",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefdavidcanabarro/emef-david-canabarro");

            SCHOOL_WEBSITE_MAP.put("EMEF Doutor Nelson Paim Terra",
                    "https://sites.google.com/view/escolanelsonpaimterra/");

            SCHOOL_WEBSITE_MAP.put("EMEF Duque de Caxias",
                    "https://sites.google.com/canoasedu.rs.gov.br/duquedecaxias");

            SCHOOL_WEBSITE_MAP.put("EMEF Engenheiro Ildo Meneghetti",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefildomeneghetti");

            SCHOOL_WEBSITE_MAP.put("EMEF Erna Würth",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefernawurth");

            SCHOOL_WEBSITE_MAP.put("EMEF Farroupilha",
                    "https://sites.google.com/view/atividadesfarroupilha/");

            SCHOOL_WEBSITE_MAP.put("EMEF General Neto",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefgeneralneto");

            // Addresses may carry percent-encoded path segments and query parameters, as this one
            // does. They are stored already encoded, so they can be loaded as they are; encoding
            // them again would double the percent signs.
            SCHOOL_WEBSITE_MAP.put("EMEF General Osório",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefgeneralosorio/in%C3%ADcio?authuser=0");

            SCHOOL_WEBSITE_MAP.put("EMEF Gonçalves Dias",
                    "https://sites.google.com/canoasedu.rs.gov.br/goncalvesdias");

            SCHOOL_WEBSITE_MAP.put("EMEF Governador Leonel de Moura Brizola",
                    "https://sites.google.com/view/emefleoneldemourabrizola/p%C3%A1gina-inicial?authuser=0");

            SCHOOL_WEBSITE_MAP.put("EMEF Governador Walter Peracchi de Barcellos",
                    "https://sites.google.com/canoasedu.rs.gov.br/emef-walter-peracchi/in%C3%ADcio");

            SCHOOL_WEBSITE_MAP.put("EMEF Guajuviras",
                    "https://sites.google.com/view/emef-guajuviras/in%C3%ADcio?authuser=0");

            SCHOOL_WEBSITE_MAP.put("EMEF Ícaro",
                    "https://sites.google.com/view/emeficaro");

            SCHOOL_WEBSITE_MAP.put("EMEF Irmão Pedro",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefirmaopedro/in%C3%ADcio");

            SCHOOL_WEBSITE_MAP.put("EMEF Jacob Longoni",
                    "https://sites.google.com/canoasedu.rs.gov.br/jacob-longoni/in%C3%ADcio");

            SCHOOL_WEBSITE_MAP.put("EMEF João Palma da Silva",
                    "https://sites.google.com/canoasedu.rs.gov.br/jps/p%C3%A1gina-inicial");

            SCHOOL_WEBSITE_MAP.put("EMEF João Paulo I",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefirmaopedro/in%C3%ADcio");

            SCHOOL_WEBSITE_MAP.put("EMEF Max Adolfo Oderich",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefmaxoderich/");

            SCHOOL_WEBSITE_MAP.put("EMEF Ministro Rubem Carlos Ludwig",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefministrorubemcarlosludwig/");

            SCHOOL_WEBSITE_MAP.put("EMEF Monteiro Lobato",
                    "https://sites.google.com/view/emefmonteirolobato/in%C3%ADcio?authuser=0");

            SCHOOL_WEBSITE_MAP.put("EMEF Paulo Freire",
                    "https://sites.google.com/canoasedu.rs.gov.br/oficialpaulofreire/in%C3%ADcio");

            // The two string literals are joined at compile time into one address, so the stored
            // value has no break between them.
            SCHOOL_WEBSITE_MAP.put("EMEF Paulo VI",
                    "https://sites.google.com/a/canoasedu.rs.gov.br/" +
                            "escola-municipal-de-ensino-fundamental-paulo-vi/");

            SCHOOL_WEBSITE_MAP.put("EMEF Pernambuco",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefpernambuco/");

            // This address uses the older path form with an extra segment before the domain. Like
            // every other value, it is kept as given and not rewritten into the newer form.
            SCHOOL_WEBSITE_MAP.put("EMEF Prefeito Edgar Fontoura",
                    "https://sites.google.com/a/canoasedu.rs.gov.br/emef-prefeito-edgar-fontoura/home");

            SCHOOL_WEBSITE_MAP.put("EMEF Professor Doutor Rui Cirne Lima",
                    "https://sites.google.com/canoasedu.rs.gov.br/cirnelima/in%C3%ADcio");

            SCHOOL_WEBSITE_MAP.put("EMEF Professor Thiago Würth",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefptw");

            SCHOOL_WEBSITE_MAP.put("EMEF Professora Nancy Ferreira Pansera",
                    "https://sites.google.com/view/emefnancypansera/");

            SCHOOL_WEBSITE_MAP.put("EMEF Professora Odette Yolanda Oliveira Freitas",
                    "https://sites.google.com/canoasedu.rs.gov.br/odette-em-movimento/p%C3%A1gina-inicial");

            SCHOOL_WEBSITE_MAP.put("EMEF Rio de Janeiro",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefrj/in%C3%ADcio");

            SCHOOL_WEBSITE_MAP.put("EMEF Rio Grande do Sul",
                    "https://sites.google.com/canoasedu.rs.gov.br/emef-rgs/in%C3%ADcio");

            SCHOOL_WEBSITE_MAP.put("EMEF Rondônia",
                    "https://sites.google.com/canoasedu.rs.gov.br/emefrondoniacanoas/p%C3%A1gina-inicial");

            SCHOOL_WEBSITE_MAP.put("EMEF Santos Dumont",
                    "https://sites.google.com/view/emefsantosdumontcanoas/in%C3%ADcio/bem-vindos?authuser=0");

            SCHOOL_WEBSITE_MAP.put("EMEF Sete de Setembro",
                    "https://sites.google.com/canoasedu.rs.gov.br/escola7desetembro/p%C3%A1gina-inicial");

            SCHOOL_WEBSITE_MAP.put("EMEF Tancredo de Almeida Neves",
                    "https://sites.google.com/view/emeftancredodealmeidaneves/in%C3%ADcio");

            SCHOOL_WEBSITE_MAP.put("EMEF Theodoro Bogen",
                    "https://sites.google.com/a/canoasedu.rs.gov.br/atividadestheodorobogen2/home");
        }

        // The field itself is returned, not a copy. Any put or remove a caller makes on it is seen
        // by every later caller of getSchoolMap.
        return SCHOOL_WEBSITE_MAP;
    }
}
