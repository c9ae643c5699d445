/*
 * Resolves a player name to a skin texture on a background thread and hands a Result back on the
 * server thread. resolve first checks the time-limited CACHE, then joins or creates a waiter list
 * in PENDING under the lower-cased name, then submits one job to a single-thread executor with a
 * bounded queue. The job runs lookup (authlib with retries, then direct HTTP to the public profile
 * services), caches the result with a TTL chosen by its status, and calls finish to drain the
 * waiter list. CACHE and PENDING are static state shared by calling threads and the worker.
 * Failures come back as Result values rather than exceptions.
 */
package com.evbefen.npcdirector.skin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.GameProfileRepository;
import com.mojang.authlib.ProfileLookupCallback;
import com.mojang.authlib.minecraft.SessionService;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.services.ProfileNotFoundException;
import com.mojang.authlib.services.ProfileResult;
import com.evbefen.npcdirector.NpcDirector;
import com.evbefen.npcdirector.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.nio.channels.UnresolvedAddressException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.net.ssl.SSLException;

import net.minecraft.server.MinecraftServer;

/**
 * Resuelve skins a partir de un nombre de usuario:
 *  - cachea resultados (ok, no-existe y errores transitorios con TTL distinto);
 *  - un único hilo trabaja la cola;
 *  - peticiones duplicadas de la misma skin se agrupan contra una sola consulta;
 *  - acota el tamaño de la textura antes de aplicarla;
 *  - diagnostica el error real (red, rate-limit, no existe).
 * El callback se vuelve a llevar al tick del servidor y siempre recibe un {@link Result}.
 */
public final class SkinResolver {
    /**
     * Only static members are used, so no instance is ever created.
     */
    private SkinResolver() {
    }

    /** Resultado de una resolución (o de un fallo). */
    public enum Status { OK, NOT_FOUND, NO_TEXTURE, RATE_LIMITED, NETWORK, ERROR }

    /** Datos aplicables de una skin. */
    public record Result(Status status, String name, String uuid, String texture, String detail) {
    }

    // TTLs del caché: el éxito dura, el "no existe" también (evita reintentarlo en
    // bucle), y los fallos transitorios caducan pronto para reintentar solos.
    private static final long OK_TTL = 30L * 60_000L;
    /**
     * Five minutes (5 × 60000 = 300000 ms) for names the services report as missing.
     */
    private static final long NOT_FOUND_TTL = 5L * 60_000L;
    /**
     * Twenty seconds, used through the switch's default branch for NETWORK and ERROR results.
     */
    private static final long ERROR_TTL = 20_000L;
    /**
     * One minute for RATE_LIMITED, so a throttled name is not asked again within that window.
     */
    private static final long RATE_LIMIT_TTL = 60_000L;

    /**
     * Only lookupAuthlib retries. Three attempts with RETRY_DELAY between them add at most two
     * sleeps (3000 ms) plus network time. The direct fallback runs once.
     */
    private static final int ATTEMPTS = 3;
    private static final long RETRY_DELAY = 1_500L;

    /**
     * expiresAt is an absolute epoch-millisecond deadline, computed when the entry is stored.
     */
    private record Entry(Result result, long expiresAt) {
    }

    /**
     * Keyed by key(name). It is concurrent because cached runs on any caller's thread while the
     * worker writes. Expired entries are not removed; they stay until overwritten or until
     * clearCache.
     */
    private static final Map<String, Entry> CACHE = new ConcurrentHashMap<>();
    /**
     * A plain HashMap, so every access sits inside synchronized (PENDING). A present key means a
     * job for that name is queued or running, and its list holds every callback waiting for it.
     */
    private static final Map<String, List<Consumer<Result>>> PENDING = new HashMap<>();

    /** Cola con tope y un único hilo: una sola skin a la vez. */
    private static final int MAX_QUEUE = 16;
    /**
     * Upper bound, in characters, on the texture string. Both lookup paths return ERROR when it is
     * exceeded.
     */
    private static final int MAX_TEXTURE = 16384;
    /**
     * One worker and a queue of 16. With one job running and 16 waiting, execute throws
     * RejectedExecutionException. The daemon thread does not keep the JVM alive.
     */
    private static final ExecutorService EXECUTOR = new ThreadPoolExecutor(
            1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(MAX_QUEUE), runnable -> {
                Thread thread = new Thread(runnable, "NPCDirector-skin");
                thread.setDaemon(true);
                return thread;
            });

    /** Devuelve una entrada vigente del caché (null si falta o caducó). Hilo seguro. */
    public static Result cached(String name) {
        // The comparison is inclusive, so an entry is still valid at exactly its expiresAt
        // millisecond.
        Entry entry = CACHE.get(key(name));
        if (entry != null && entry.expiresAt() >= System.currentTimeMillis()) {
            return entry.result();
        }
        return null;
    }

    /**
     * PENDING is untouched, so jobs already in flight still finish and write their result back
     * into the cleared cache.
     */
    public static void clearCache() {
        CACHE.clear();
    }

    /** Resuelve {@code name}; entrega el {@link Result} en el tick del servidor. */
    public static void resolve(MinecraftServer server, String name, Consumer<Result> callback) {
        // Even a cache hit is delivered through server.execute, so the callback never runs
        // synchronously inside resolve.
        Result known = cached(name);
        if (known != null) {
            server.execute(() -> callback.accept(known));
            return;
        }

        String key = key(name);
        // A second request for the same key only appends its callback and returns. The one job
        // already submitted will deliver to both. Because keys are lower-cased, "Steve" and
        // "steve" share a job.
        synchronized (PENDING) {
            List<Consumer<Result>> waiters = PENDING.get(key);
            if (waiters != null) {
                waiters.add(callback);
                return;
            }
            List<Consumer<Result>> created = new ArrayList<>();
            created.add(callback);
            PENDING.put(key, created);
        }

        // Los services se capturan en el hilo que llama, no en el del ejecutor.
        GameProfileRepository repository = server.services().profileRepository();
        SessionService sessions = server.services().sessionService();

        try {
            EXECUTOR.execute(() -> {
                // Re-checking here avoids a second network lookup. Example: a caller misses the
                // cache, then an earlier job stores the result and removes its PENDING entry, then
                // this job is submitted and finds the fresh entry.
                Result result = cached(name);
                if (result == null) {
                    try {
                        result = lookup(repository, sessions, name);
                    } catch (Throwable throwable) {
                        result = new Result(Status.ERROR, name, "", "", String.valueOf(throwable));
                    }
                    // NO_TEXTURE is cached as long as OK (30 minutes), since the profile exists
                    // and only lacks the property.
                    long ttl = switch (result.status()) {
                        case OK, NO_TEXTURE -> OK_TTL;
                        case NOT_FOUND -> NOT_FOUND_TTL;
                        case RATE_LIMITED -> RATE_LIMIT_TTL;
                        default -> ERROR_TTL;
                    };
                    CACHE.put(key, new Entry(result, System.currentTimeMillis() + ttl));
                }

                finish(server, key, result);
            });
        } catch (RejectedExecutionException exception) {
            // Full queue: finish removes the entry just created and sends ERROR to every waiter,
            // including any that joined in the meantime. Nothing is cached, so the next call tries
            // again.
            finish(server, key, new Result(Status.ERROR, name, "", "", "cola de skins llena"));
        }
    }

    private static void finish(MinecraftServer server, String key, Result result) {
        List<Consumer<Result>> waiters;
        synchronized (PENDING) {
            // The list is taken out under the lock and the callbacks are scheduled outside it, so
            // server.execute is never called while holding PENDING.
            waiters = PENDING.remove(key);
        }
        if (waiters == null) {
            return;
        }
        for (Consumer<Result> waiter : waiters) {
            // Each waiter is scheduled as its own task on the server thread, all receiving the
            // same Result instance.
            server.execute(() -> waiter.accept(result));
        }
    }

    /** Intenta primero authlib y, si falla sin resultado, la API directa. */
    private static Result lookup(GameProfileRepository repository, SessionService sessions, String name) {
        Result result = lookupAuthlib(repository, sessions, name);
        // OK, NOT_FOUND and NO_TEXTURE count as answers. RATE_LIMITED, NETWORK and ERROR trigger
        // the direct fallback.
        if (result.status() == Status.OK || result.status() == Status.NOT_FOUND
                || result.status() == Status.NO_TEXTURE) {
            return result;
        }

        DebugLog.warn("skin " + name + " via authlib " + result.status() + " (" + result.detail()
                + "), probando la API directa");
        Result fallback = lookupDirect(name);
        if (fallback.status() == Status.OK || fallback.status() == Status.NOT_FOUND
                || fallback.status() == Status.NO_TEXTURE) {
            return fallback;
        }

        NpcDirector.LOGGER.warn("[NPCDirector] skin {} no resuelta: authlib={} directa={}",
                name, result.detail(), fallback.detail());
        // Nos quedamos con el fallo más informativo (no un ERROR genérico posterior).
        return fallback.status() == Status.ERROR && result.status() != Status.ERROR ? result : fallback;
    }

    /** Clasifica una excepción (o su causa) como error de red, rate-limit o genérico. */
    private static Status classify(Throwable throwable) {
        // Walks the cause chain, stopping when a cause points to itself. On each link the
        // rate-limit test runs before the network test. A message of "HTTP 429" on an outer
        // wrapper therefore wins over a timeout deeper down. A null message becomes "null", which
        // matches none of the phrases.
        for (Throwable current = throwable; current != null; current = (current.getCause() == current)
                ? null : current.getCause()) {
            String typeName = current.getClass().getName();
            String message = String.valueOf(current.getMessage()).toLowerCase(Locale.ROOT);

            if (typeName.contains("TooManyRequests") || message.contains("429")
                    || message.contains("too many") || message.contains("rate limit")) {
                return Status.RATE_LIMITED;
            }

            if (current instanceof UnknownHostException
                    || current instanceof ConnectException
                    || current instanceof SocketTimeoutException
                    || current instanceof NoRouteToHostException
                    || current instanceof SSLException
                    || current instanceof UnresolvedAddressException
                    || typeName.contains("HttpTimeout")
                    || typeName.contains("HttpConnectTimeout")) {
                return Status.NETWORK;
            }
        }
        return Status.ERROR;
    }

    /** Un diagnóstico breve de la causa raíz del error (como mucho 90 caracteres). */
    private static String describe(Throwable throwable) {
        Throwable root = throwable;
        // Follows causes down to the deepest one, whose class and message are usually the most
        // specific.
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        // Runs of CR, LF and tab collapse to one space, keeping the diagnostic on a single log
        // line.
        String message = root.getMessage() == null ? "" : root.getMessage().replaceAll("[\\r\\n\\t]+", " ").trim();
        String text = root.getClass().getSimpleName() + (message.isEmpty() ? "" : ": " + message);
        // A 120-character text keeps its first 90 characters.
        return text.length() > 90 ? text.substring(0, 90) : text;
    }

    /** Resolución vía la librería de authlib, con reintentos ante fallos transitorios. */
    private static Result lookupAuthlib(GameProfileRepository repository, SessionService sessions, String name) {
        String detail = "";
        Status lastStatus = Status.ERROR;

        for (int attempt = 1; attempt <= ATTEMPTS; attempt++) {
            // Single-element arrays let the anonymous callback store results, since it can only
            // capture effectively final locals.
            UUID[] idBox = new UUID[1];
            Exception[] failBox = new Exception[1];
            try {
                repository.findProfilesByNames(new String[]{name}, new ProfileLookupCallback() {
                    @Override
                    public void onProfileLookupSucceeded(String profileName, UUID id) {
                        idBox[0] = id;
                    }

                    @Override
                    public void onProfileLookupFailed(String profileName, Exception exception) {
                        failBox[0] = exception;
                    }
                });
            } catch (Throwable throwable) {
                // Non-Exception throwables are wrapped so failBox keeps one type. describe and
                // classify still reach the original through getCause.
                failBox[0] = throwable instanceof Exception ex ? ex : new RuntimeException(throwable);
            }

            if (idBox[0] != null) {
                GameProfile profile = null;
                try {
                    // A name lookup yields only the id, so the full profile with its properties is
                    // fetched separately.
                    ProfileResult fetched = sessions.fetchProfile(idBox[0], false);
                    profile = fetched == null ? null : fetched.profile();
                    // A missing full profile is treated as a generic error and retried.
                    if (profile == null) {
                        detail = "sin perfil completo";
                        lastStatus = Status.ERROR;
                    }
                } catch (Throwable throwable) {
                    detail = describe(throwable);
                    lastStatus = classify(throwable);
                }

                if (profile != null) {
                    String texture = texture(profile);
                    // The size bound is checked before emptiness, and an oversized texture ends
                    // the lookup at once without retrying.
                    if (texture.length() > MAX_TEXTURE) {
                        return new Result(Status.ERROR, name, "", "", "textura demasiado grande");
                    }
                    if (texture.isEmpty()) {
                        return new Result(Status.NO_TEXTURE, name,
                                profile.id() == null ? "" : profile.id().toString(), "", "sin propiedad textures");
                    }
                    return new Result(Status.OK,
                            profile.name() == null ? name : profile.name(),
                            profile.id() == null ? "" : profile.id().toString(),
                            texture, "");
                }
            } else if (failBox[0] instanceof ProfileNotFoundException) {
                // El usuario de verdad no existe: definitivo, no se reintenta.
                return new Result(Status.NOT_FOUND, name, "", "", "no existe");
            } else if (failBox[0] == null) {
                // Neither callback fired: no match and no error. This is treated as not found and
                // not retried.
                return new Result(Status.NOT_FOUND, name, "", "", "sin resultado");
            } else {
                // Any other failure is classified and falls through to the retry logic below.
                detail = describe(failBox[0]);
                lastStatus = classify(failBox[0]);
            }

            // Reached only on the transient paths: a failed profile fetch or a classified lookup
            // error.
            DebugLog.warn("skin " + name + " intento " + attempt + "/" + ATTEMPTS + ": " + detail);
            // El rate-limit no se reintenta al ruido: se corta y se cachea un minuto.
            if (lastStatus == Status.RATE_LIMITED) {
                break;
            }
            // No sleep after the last attempt.
            if (attempt < ATTEMPTS) {
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException interrupted) {
                    // Restores the interrupt flag and stops retrying, returning whatever status
                    // the last attempt left.
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }

        // Carries the last attempt's status and detail, with empty uuid and texture.
        return new Result(lastStatus, name, "", "", detail);
    }

    /** GET sencillo con el JDK; lee como mucho 64 KiB del cuerpo. */
    private static String httpGet(String address, int[] code) throws IOException {
        // Six-second connect and eight-second read timeouts. The status code is returned through
        // code[0] because the return value is the body.
        HttpURLConnection connection = (HttpURLConnection) URI.create(address).toURL().openConnection();
        connection.setConnectTimeout(6000);
        connection.setReadTimeout(8000);
        connection.setRequestProperty("Accept", "application/json");
        connection.setRequestProperty("User-Agent", "NPCDirector");
        try {
            code[0] = connection.getResponseCode();
            // For non-200 codes the body is not read and "" is returned. Callers branch on code[0]
            // instead.
            if (code[0] != 200) {
                return "";
            }
            try (InputStream in = connection.getInputStream()) {
                // At most 65536 bytes are read. A longer body is cut off, and the truncated JSON
                // then fails to parse, which the catch turns into a Result.
                byte[] data = in.readNBytes(65536);
                return new String(data, StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Alternativa: consulta a mano la API pública de Mojang. */
    private static Result lookupDirect(String name) {
        try {
            int[] code = new int[1];
            String body = httpGet("https://api.minecraftservices.com/minecraft/profile/lookup/name/" + name, code);
            // Both codes are taken to mean the name has no account.
            if (code[0] == 404 || code[0] == 204) {
                return new Result(Status.NOT_FOUND, name, "", "", "no existe (API directa)");
            }
            if (code[0] == 429) {
                return new Result(Status.RATE_LIMITED, name, "", "", "HTTP 429 al buscar el nombre");
            }
            if (code[0] != 200) {
                return new Result(Status.ERROR, name, "", "", "HTTP " + code[0] + " al buscar el nombre");
            }
            JsonObject profile = JsonParser.parseString(body).getAsJsonObject();
            String rawId = profile.get("id").getAsString();
            String canonical = profile.has("name") ? profile.get("name").getAsString() : name;
            // The id must be 32 hex digits without dashes before it is reformatted.
            if (!rawId.matches("[0-9a-fA-F]{32}")) {
                return new Result(Status.ERROR, name, "", "", "id de perfil no valido");
            }
            // Dashes go in at the 8-4-4-4-12 boundaries, turning 32 characters into the
            // 36-character UUID form.
            String uuid = rawId.substring(0, 8) + "-" + rawId.substring(8, 12) + "-"
                    + rawId.substring(12, 16) + "-" + rawId.substring(16, 20) + "-" + rawId.substring(20);

            body = httpGet("https://sessionserver.mojang.com/session/minecraft/profile/" + rawId + "?unsigned=true", code);
            if (code[0] == 429) {
                return new Result(Status.RATE_LIMITED, name, uuid, "", "HTTP 429 al pedir el perfil");
            }
            if (code[0] == 204 || code[0] == 404) {
                return new Result(Status.NOT_FOUND, name, "", "", "perfil sin datos");
            }
            if (code[0] != 200) {
                return new Result(Status.ERROR, name, "", "", "HTTP " + code[0] + " al pedir el perfil");
            }

            String texture = "";
            // Takes the first property named textures that has a value. A missing properties array
            // leaves texture empty, which gives NO_TEXTURE.
            JsonArray properties = JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("properties");
            if (properties != null) {
                for (JsonElement element : properties) {
                    JsonObject property = element.getAsJsonObject();
                    if (property.has("name") && "textures".equals(property.get("name").getAsString())
                            && property.has("value")) {
                        texture = property.get("value").getAsString();
                        break;
                    }
                }
            }
            if (texture.length() > MAX_TEXTURE) {
                return new Result(Status.ERROR, name, "", "", "textura demasiado grande");
            }
            if (texture.isEmpty()) {
                return new Result(Status.NO_TEXTURE, name, uuid, "", "sin propiedad textures");
            }
            return new Result(Status.OK, canonical, uuid, texture, "");
        } catch (Exception exception) {
            // Catches parse errors and missing fields as well as I/O failures. All are classified
            // the same way as authlib failures.
            return new Result(classify(exception), name, "", "", describe(exception));
        }
    }

    /**
     * Returns the first non-empty textures value, or "" when there is none, which callers read as
     * NO_TEXTURE.
     */
    private static String texture(GameProfile profile) {
        Collection<Property> properties = profile.properties().get("textures");
        for (Property property : properties) {
            String value = property.value();
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static String key(String name) {
        // Locale.ROOT keeps the key independent of the server's default locale, for example
        // Turkish dotted and dotless i.
        return name.toLowerCase(Locale.ROOT);
    }
}
