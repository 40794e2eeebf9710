/*
 * Turns a parsed guide response into an ordered map from channels to their events, linking the
 * channels into a ring and each channel's events into a chain. buildGuide copies the response's
 * item list, drops its first entry, then walks the rest in order. Each item yields a Channel with
 * a running index, and each of that item's child items yields an EpgEvent whose start and end are
 * multiplied by 1000 before construction. Every event is stored both on its channel and in the
 * map's list for that channel; after the walk the last channel is linked back to the first. Any
 * Throwable along the way is rethrown wrapped in a RuntimeException.
 */
package com.garvabex.tv.epg.misc;

import com.a.a.api.ChildItem;
import com.a.a.api.EpgResponse;
import com.a.a.api.ProgramItem;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.garvabex.tv.epg.EpgData;
import com.garvabex.tv.epg.domain.Channel;
import com.garvabex.tv.epg.domain.EpgEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * All members are static, so the sample pools and the XML string are shared by every caller, and
 * buildGuide keeps no state between calls.
 */
public class SampleEpgLoader {

    /**
     * One shared generator at class level, built once when the class loads.
     */
    private static Random random = new Random();

    /**
     * Five fixed values kept in a mutable Guava list, so the contents can be changed at run time
     * by any code in the package that holds a reference.
     */
    private static List<Integer> durations = Lists.newArrayList(new Integer[]{900000, 1800000, 2700000,
            3600000, 7200000});

    /**
     * Fixed pool of sample titles, also held in a mutable list shared across the class.
     */
    private static List<String> titles = Lists.newArrayList(new String[]{"Avengers",
            "How I Met Your Mother", "Silicon Valley", "Late Night with Jimmy Fallon",
            "The Big Bang Theory", "Leon", "Die Hard"});

    /**
     * Fixed pool of sample image addresses; like the other pools it is static and not final.
     */
    private static List<String> imageUrls = Lists
            .newArrayList(new String[]{"http://images.example/epg/1.png",
                    "http://images.example/epg/2.png",
                    "http://images.example/epg/3.png",
                    "http://images.example/epg/4.png",
                    "http://images.example/epg/5.png"});


    /**
     * A Content root with three Item elements, each carrying channel attributes and a ChildItem
     * wrapper of ChildItem entries whose attribute names match the getters buildGuide reads.
     * Within each Item, every entry's PLAYSTART plus PLAYDURATION equals the next entry's
     * PLAYSTART. For example, 1510196400 + 1800 = 1510198200, so the listed events run back to
     * back with no gaps or overlaps. The field is package-private and not final.
     */
    static String sampleXml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
            "<Content>\n" +
            "   <Item title=\"Galavision\" description=\"Galavision\" categories=\"9996\" EpisodeNumber=\"1327\" text=\"http://logos.example/ltv/hd/galausa.png\" HDSMALLICONURL=\"http://logos.example/ltv/hd/galausaepg.png\" streamformat=\"\" LIVE=\"TRUE\" shortdescriptionline1=\"\" url=\"\">\n" +
            "      <ChildItem>\n" +
            "         <ChildItem TITLE=\"Vecinos\" PLAYSTART=\"1510196400\" Description=\"21:00 - 21:30\" PLAYDURATION=\"1800\" Descriptionp=\"Un programa que relata las vidas de los habitantes de la ONU, un edificio de apartamentos y como interactuan entre ellos, explorando de forma amena los conflictos y sucesos divertidos que pueden ocurrir entre los vecinos.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Vecinos\" PLAYSTART=\"1510198200\" Description=\"21:30 - 22:00\" PLAYDURATION=\"1800\" Descriptionp=\"Un programa que relata las vidas de los habitantes de la ONU, un edificio de apartamentos y como interactuan entre ellos, explorando de forma amena los conflictos y sucesos divertidos que pueden ocurrir entre los vecinos.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Vecinos\" PLAYSTART=\"1510200000\" Description=\"22:00 - 22:30\" PLAYDURATION=\"1800\" Descriptionp=\"Un programa que relata las vidas de los habitantes de la ONU, un edificio de apartamentos y como interactuan entre ellos, explorando de forma amena los conflictos y sucesos divertidos que pueden ocurrir entre los vecinos.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Vecinos\" PLAYSTART=\"1510201800\" Description=\"22:30 - 23:00\" PLAYDURATION=\"1800\" Descriptionp=\"Un programa que relata las vidas de los habitantes de la ONU, un edificio de apartamentos y como interactuan entre ellos, explorando de forma amena los conflictos y sucesos divertidos que pueden ocurrir entre los vecinos.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Las Noticias con Denise Maerker\" PLAYSTART=\"1510203600\" Description=\"23:00 - 23:30\" PLAYDURATION=\"1800\" Descriptionp=\"\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Los Avatars\" PLAYSTART=\"1510205400\" Description=\"23:30 - 00:00\" PLAYDURATION=\"1800\" Descriptionp=\"Un grupo de jovenes crea una banda virtual para que su musica sea escuchada por las discograficas y convertirse en estrellas de la musica.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Los Avatars\" PLAYSTART=\"1510207200\" Description=\"00:00 - 00:30\" PLAYDURATION=\"1800\" Descriptionp=\"Un grupo de jovenes crea una banda virtual para que su musica sea escuchada por las discograficas y convertirse en estrellas de la musica.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Rebelde\" PLAYSTART=\"1510209000\" Description=\"00:30 - 01:30\" PLAYDURATION=\"3600\" Descriptionp=\"Una escuela privada elitista, donde la mayoria de los estudiantes son de la alta sociedad, asegura un exitoso futuro para los jovenes becados de bajos recursos. Sin embargo, luchar con las barreras sociales sera la clave para su exito.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Rebelde\" PLAYSTART=\"1510212600\" Description=\"01:30 - 02:30\" PLAYDURATION=\"3600\" Descriptionp=\"Una escuela privada elitista, donde la mayoria de los estudiantes son de la alta sociedad, asegura un exitoso futuro para los jovenes becados de bajos recursos. Sin embargo, luchar con las barreras sociales sera la clave para su exito.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Lola, Erase una Vez\" PLAYSTART=\"1510216200\" Description=\"02:30 - 03:30\" PLAYDURATION=\"3600\" Descriptionp=\"Una joven trabaja como ayudante en una mansion y canta en un grupo musical mientras busca el amor.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Lola, Erase una Vez\" PLAYSTART=\"1510219800\" Description=\"03:30 - 04:30\" PLAYDURATION=\"3600\" Descriptionp=\"Una joven trabaja como ayudante en una mansion y canta en un grupo musical mientras busca el amor.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Funnymals\" PLAYSTART=\"1510223400\" Description=\"04:30 - 05:00\" PLAYDURATION=\"1800\" Descriptionp=\"Secuencias comicas desternillantes protagonizadas por animales. Peces cantarines, suricatas paranoicas y jirafas cuentachistes, entre otras diversiones.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Los Avatars\" PLAYSTART=\"1510225200\" Description=\"05:00 - 05:30\" PLAYDURATION=\"1800\" Descriptionp=\"Un grupo de jovenes crea una banda virtual para que su musica sea escuchada por las discograficas y convertirse en estrellas de la musica.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Los Avatars\" PLAYSTART=\"1510227000\" Description=\"05:30 - 05:55\" PLAYDURATION=\"1500\" Descriptionp=\"Un grupo de jovenes crea una banda virtual para que su musica sea escuchada por las discograficas y convertirse en estrellas de la musica.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Las Noticias, con Danielle Dithurbide\" PLAYSTART=\"1510228500\" Description=\"05:55 - 06:33\" PLAYDURATION=\"2280\" Descriptionp=\"Para empezar el dia bien informado llegan las noticias mas sobresalientes de la region con la destacada periodista.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Despierta con Carlos Loret de Mola\" PLAYSTART=\"1510230780\" Description=\"06:33 - 08:03\" PLAYDURATION=\"5400\" Descriptionp=\"Una nueva perspectiva de la informacion y los comentarios sobre los hechos mas destacados al descubierto.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Al Aire, con Paola Rojas\" PLAYSTART=\"1510236180\" Description=\"08:03 - 09:00\" PLAYDURATION=\"3420\" Descriptionp=\"Cobertura de las noticias mas destacadas a nivel nacional e internacional y los titulares de la actualidad.\" Subtitle=\"\" Image=\"\" />\n" +
            "      </ChildItem>\n" +
            "   </Item>\n" +
            "   <Item title=\"Univision\" description=\"Univision\" categories=\"9996\" EpisodeNumber=\"1256\" text=\"http://logos.example/ltv/hd/univision.png\" HDSMALLICONURL=\"http://logos.example/ltv/hd/univisionepg.png\" streamformat=\"\" LIVE=\"TRUE\" shortdescriptionline1=\"\" url=\"\">\n" +
            "      <ChildItem>\n" +
            "         <ChildItem TITLE=\"Caer en tentacion\" PLAYSTART=\"1510196400\" Description=\"21:00 - 22:00\" PLAYDURATION=\"3600\" Descriptionp=\"Dos parejas de matrimonios son grandes amigos hasta que un accidente saca a la luz la infidelidad y la deslealtad de dos de ellos.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Primer Impacto Extra\" PLAYSTART=\"1510200000\" Description=\"22:00 - 22:30\" PLAYDURATION=\"1800\" Descriptionp=\"Noticias, farandula y eventos inusuales\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Noticiero Univision: Edicion Nocturna\" PLAYSTART=\"1510201800\" Description=\"22:30 - 23:00\" PLAYDURATION=\"1800\" Descriptionp=\"Un repaso de las noticias ocurridas hasta el final el dia. Tiene la informacion completa de las noticias de ultimo minuto y registra con las camaras desde el lugar de los hechos para que la audiencia quede bien informada antes de terminar el dia.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Contacto Deportivo\" PLAYSTART=\"1510203600\" Description=\"23:00 - 00:00\" PLAYDURATION=\"3600\" Descriptionp=\"Lo mas resaltante de la accion, la informacion y el analisis de los temas deportivos mas importantes del dia, de todo el mundo.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Quiero Amarte\" PLAYSTART=\"1510207200\" Description=\"00:00 - 01:00\" PLAYDURATION=\"3600\" Descriptionp=\"La historia de un amor que lucha con el destino.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Las amazonas\" PLAYSTART=\"1510210800\" Description=\"01:00 - 02:00\" PLAYDURATION=\"3600\" Descriptionp=\"La historia de un gran amor entre dos personas de pueblo que fueron separadas por el destino.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Vecinos\" PLAYSTART=\"1510214400\" Description=\"02:00 - 02:30\" PLAYDURATION=\"1800\" Descriptionp=\"Un programa que relata las vidas de los habitantes de la ONU, un edificio de apartamentos y como interactuan entre ellos, explorando de forma amena los conflictos y sucesos divertidos que pueden ocurrir entre los vecinos.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"La Familia P. Luche\" PLAYSTART=\"1510216200\" Description=\"02:30 - 03:00\" PLAYDURATION=\"1800\" Descriptionp=\"Una familia que trata con los conflictos y problemas de la vida diaria pero en forma comica y exagerada con la particularidad que viven en una ciudad que esta edificada en su totalidad de peluche y con todos los accesorios de peluche.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"El Gordo y la Flaca\" PLAYSTART=\"1510218000\" Description=\"03:00 - 04:00\" PLAYDURATION=\"3600\" Descriptionp=\"Dos presentadores que en forma amena y divertida relatan las novedades de las estrellas.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Primer Impacto Extra\" PLAYSTART=\"1510221600\" Description=\"04:00 - 04:30\" PLAYDURATION=\"1800\" Descriptionp=\"Noticias, farandula y eventos inusuales\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Noticiero Univision: Edicion Nocturna\" PLAYSTART=\"1510223400\" Description=\"04:30 - 05:00\" PLAYDURATION=\"1800\" Descriptionp=\"Un repaso de las noticias ocurridas hasta el final el dia. Tiene la informacion completa de las noticias de ultimo minuto y registra con las camaras desde el lugar de los hechos para que la audiencia quede bien informada antes de terminar el dia.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Como Dice el Dicho\" PLAYSTART=\"1510225200\" Description=\"05:00 - 06:00\" PLAYDURATION=\"3600\" Descriptionp=\"Dramatizaciones de historias que se asemejan a los dichos populares que son relatados por Don Tomas.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"\u00a1Despierta America!\" PLAYSTART=\"1510228800\" Description=\"06:00 - 10:00\" PLAYDURATION=\"14400\" Descriptionp=\"Revista matutina con noticias, temas de actualidad, reportajes de farandula, musica e informacion practica.\" Subtitle=\"\" Image=\"\" />\n" +
            "      </ChildItem>\n" +
            "   </Item>\n" +
            "   <Item title=\"Azteca America\" description=\"Azteca America\" categories=\"9996\" EpisodeNumber=\"1291\" text=\"http://logos.example/ltv/hd/aztecaamerica_1.png\" HDSMALLICONURL=\"http://logos.example/ltv/hd/aztecaamerica_1epg.png\" streamformat=\"\" LIVE=\"TRUE\" shortdescriptionline1=\"\" url=\"\">\n" +
            "      <ChildItem>\n" +
            "         <ChildItem TITLE=\"Extra Normal\" PLAYSTART=\"1510196400\" Description=\"21:00 - 22:00\" PLAYDURATION=\"3600\" Descriptionp=\"Historias de encuentros fuera de lo normal.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Hechos\" PLAYSTART=\"1510200000\" Description=\"22:00 - 22:30\" PLAYDURATION=\"1800\" Descriptionp=\"\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Olvide que te Queria\" PLAYSTART=\"1510201800\" Description=\"22:30 - 23:00\" PLAYDURATION=\"1800\" Descriptionp=\"No existe info. Samplecast\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Ya Cayo Renovado\" PLAYSTART=\"1510203600\" Description=\"23:00 - 00:00\" PLAYDURATION=\"3600\" Descriptionp=\"Bromas realizadas al publico que de forma insospechada ignoran que estan siendo grabados para la TV.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"A Cada Quien Su Santo\" PLAYSTART=\"1510207200\" Description=\"00:00 - 01:00\" PLAYDURATION=\"3600\" Descriptionp=\"Historias con personajes que deciden encomendarse a su santo preferido en busca de ayuda.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Ventaneando\" PLAYSTART=\"1510210800\" Description=\"01:00 - 02:00\" PLAYDURATION=\"3600\" Descriptionp=\"Critica aguda e investigacion periodistica del mundo del espectaculo.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Al Extremo\" PLAYSTART=\"1510214400\" Description=\"02:00 - 03:00\" PLAYDURATION=\"3600\" Descriptionp=\"Se muestran noticias e imagenes consideradas demasiado impactantes para un noticiero regular.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Venga la Alegria\" PLAYSTART=\"1510218000\" Description=\"03:00 - 05:00\" PLAYDURATION=\"7200\" Descriptionp=\"Chismes, consejos, diseno y conversacion amena con invitados.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Cosas de la Vida\" PLAYSTART=\"1510225200\" Description=\"05:00 - 06:00\" PLAYDURATION=\"3600\" Descriptionp=\"Rocio Sanchez Azuara conduce este espacio abierto a todo el publico en donde se exponen situaciones veridicas de problemas que padece la sociedad. Un programa que defiende a los mas necesitados en donde tienen un espacio par ser escuchados.\" Subtitle=\"\" Image=\"\" />\n" +
            "         <ChildItem TITLE=\"Hechos AM\" PLAYSTART=\"1510228800\" Description=\"06:00 - 09:05\" PLAYDURATION=\"11100\" Descriptionp=\"Las noticias mas destacadas y la mejor informacion con entrevistas sobre temas de inter\u00c3\u00a9s general.\" Subtitle=\"\" Image=\"\" />\n" +
            "      </ChildItem>\n" +
            "   </Item>\n" +
            "</Content>";


    /**
     * Builds the guide from the parsed response: every item becomes a channel,
     * every child item of it an event of that channel.
     *
     * @param response parsed guide response
     * @return guide data holding the {Channel:List<EpgEvent>} pairs
     */
    public static EpgData buildGuide(EpgResponse response) {

        // Everything below runs inside one catch of Throwable, so a null response, a null item or
        // child list, an empty item list or unparsable time text all reach the caller as a
        // RuntimeException.
        try {

            // A LinkedHashMap keeps channels in the order they are built, so iterating the guide
            // follows the response's item order (minus the dropped first item) and matches the
            // channel indices.
            Map<Channel, List<EpgEvent>> programGuide = Maps.newLinkedHashMap();
            // Index of the current channel
            int channelIndex = 0;

            // A null list here fails in the ArrayList copy below with a NullPointerException,
            // which the outer catch wraps.
            List<ProgramItem> itemList = response.getItems();


            // The first item never becomes a channel. A copy is trimmed, so the shared response
            // keeps it for the next rebuild. An empty list makes this call throw.
            itemList = new ArrayList<>(itemList);
            // After this removal the response's second item gets channelIndex 0, its third gets 1,
            // and so on. With one item in the response the list becomes empty and the loop does
            // not run.
            itemList.remove(0);

            // previousEvent is reset for each channel, so the event chain stays within a channel.
            Channel lastChannel = null;
            // previousChannel holds the channel built in the prior iteration, so each new channel
            // can be linked both ways to it.
            Channel previousChannel = null;
            // firstChannel is kept only to close the ring after the loop; it is set once and never
            // replaced.
            Channel firstChannel = null;
            // Declared outside the loop so the inner loop can carry the last built event from one
            // child item to the next.
            EpgEvent previousEvent = null;

            for (ProgramItem programItem : itemList) {

                previousEvent = null;

                // Create new Channel object
                final Channel channel = new Channel(programItem.getHDSMALLICONURL(), programItem.getTitle(), channelIndex, programItem.getEpisodeNumber(), programItem.getCategories(), programItem.getText(), programItem.getUrl(), programItem.getStreamformat());

                // True only on the first pass of the loop, since firstChannel is never reset.
                if (firstChannel == null) {
                    firstChannel = channel;
                }

                // Skipped for the first channel, whose previous link is set only after the loop
                // when the ring is closed.
                if (previousChannel != null) {
                    channel.setPreviousChannel(previousChannel);
                    previousChannel.setNextChannel(channel);
                }

                // Register the channel with its (still empty) event list
                List<EpgEvent> eventList = new ArrayList<>();
                // The list is stored in the map before it is filled. The inner loop adds to this
                // same reference, so the map sees every event without a second put.
                programGuide.put(channel, eventList);

                // Loop through all events for the current Channel
                List<ChildItem> childItems = programItem.getChildItems();
                // An empty child list leaves the channel with an empty event list and no events
                // linked. A null list throws and is wrapped by the outer catch.
                for (ChildItem event : childItems) {

                    // Time is set seconds, convert to ms
                    long startTime = Long.valueOf(event.getPLAYSTART());
                    // The end is computed in the same unit as the start, as start plus duration,
                    // before any scaling. For example, 1510196400 + 1800 gives 1510198200. Both
                    // values are then multiplied by 1000 in the EpgEvent constructor call, giving
                    // 1510196400000 and 1510198200000. Text that does not parse as a number throws
                    // here and is wrapped by the outer catch.
                    long endTime = Long.valueOf(event.getPLAYSTART()) + Long.valueOf(event.getPLAYDURATION());
                    // Title and description are passed on unchanged; no null or empty check is
                    // made on them.
                    String title = event.getTITLE();
                    String description = event.getDescription();

                    // Create this event and add it to the channels program list
                    EpgEvent newEvent = new EpgEvent(channel, startTime * 1000, endTime * 1000, title, description, event.getImage(), event.getSubtitle(), event.getTime());


                    // The first event of each channel has no previous event.
                    if (previousEvent != null) {
                        // Link with the previous event
                        newEvent.setPreviousEvent(previousEvent);
                        // Links go both ways, so events form a doubly linked chain in the order
                        // the child items appear, and the last event of a channel has no next
                        // event.
                        previousEvent.setNextEvent(newEvent);
                    }
                    // Updated after linking, so the next child item links to this event and not to
                    // one further back.
                    previousEvent = newEvent;

                    // The same event object is recorded twice, on the channel and in eventList
                    // below. Both end up in the same order, so they stay consistent only if
                    // neither is changed separately later.
                    channel.addEvent(newEvent);


                    // Appends to the list already registered in programGuide, so the guide map
                    // holds this event too.
                    eventList.add(newEvent);

                }

                // lastChannel keeps the final channel for ring closure after the loop, while
                // previousChannel feeds the link step of the next iteration; here both point to
                // the same channel.
                lastChannel = channel;
                // Without this, the next channel would find no predecessor and the chain between
                // channels would break.
                previousChannel = lastChannel;

                // One increment per item, so channel indices run 0 to n-1 in the same order as the
                // map's keys.
                channelIndex++;

            }

            // With no channels left, the guide is empty and there is no ring to close.
            if (lastChannel == null) {
                // Reached when the response held exactly one item, since that item was dropped
                // before the loop. The result wraps the empty map.
                return new EpgData(programGuide);
            }
            // Link the last channel back to the first one
            lastChannel.setNextChannel(firstChannel);
            // This closes the ring so navigation wraps from last to first and back. With a single
            // channel, that channel is its own next and previous.
            firstChannel.setPreviousChannel(lastChannel);

            // The map returned has one entry per remaining item, each list holding that channel's
            // events in response order.
            return new EpgData(programGuide);


        } catch (Throwable e) {
            // The original message and cause are kept, but callers only ever see a
            // RuntimeException, including for Errors thrown inside the try.
            throw new RuntimeException(e.getMessage(), e);
        }

    }


}
