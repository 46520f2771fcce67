/*
 * The project's native libECSocksServer (net.fennora.sytaren.ecsocksserver.SocksService loads it):
 * the net share that SocksService runs for the car. startSocks5 serves SOCKS5 (RFC 1928) CONNECT
 * on the port, with the username/password method (RFC 1929) when a user is given, relaying each
 * tunnel both ways;
 * startDnsServer answers the car's DNS queries on the UDP port from the phone's own resolver
 * (A records; other types are answered empty). Each start blocks until its stop.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <netdb.h>
#include <netinet/in.h>
#include <poll.h>
#include <stdio.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

static volatile int socksFd = -1;
static volatile int dnsFd = -1;
static char socksUser[256];
static char socksPass[256];
static int socksAuth;

static int readFully(int fd, unsigned char *buf, int len) {
    int got = 0;
    while (got < len) {
        ssize_t n = read(fd, buf + got, len - got);
        if (n <= 0) {
            return -1;
        }
        got += (int) n;
    }
    return 0;
}

static int listenOn(int type, int port) {
    int fd = socket(AF_INET, type, 0);
    int on = 1;
    struct sockaddr_in addr;
    if (fd < 0) {
        return -1;
    }
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &on, sizeof(on));
    memset(&addr, 0, sizeof(addr));
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_ANY);
    addr.sin_port = htons((unsigned short) port);
    if (bind(fd, (struct sockaddr *) &addr, sizeof(addr)) < 0 || (type == SOCK_STREAM && listen(fd, 16) < 0)) {
        close(fd);
        return -1;
    }
    return fd;
}

static void copyString(JNIEnv *env, jstring from, char *to) {
    const char *chars = (*env)->GetStringUTFChars(env, from, NULL);
    strncpy(to, chars, 255);
    to[255] = 0;
    (*env)->ReleaseStringUTFChars(env, from, chars);
}

/* Relays bytes both ways until either side closes. */
static void relay(int a, int b) {
    unsigned char buf[8192];
    struct pollfd fds[2] = {{a, POLLIN, 0}, {b, POLLIN, 0}};
    for (;;) {
        if (poll(fds, 2, -1) <= 0) {
            return;
        }
        for (int i = 0; i < 2; i++) {
            if (fds[i].revents & (POLLIN | POLLHUP | POLLERR)) {
                ssize_t n = read(fds[i].fd, buf, sizeof(buf));
                if (n <= 0 || write(fds[1 - i].fd, buf, (size_t) n) != n) {
                    return;
                }
            }
        }
    }
}

/* One car connection: greeting, optional login, CONNECT, then the tunnel. */
static void *serveClient(void *arg) {
    int client = (int) (long) arg;
    unsigned char buf[512];
    int target = -1;
    unsigned char reply[10] = {5, 0, 0, 1, 0, 0, 0, 0, 0, 0};
    if (readFully(client, buf, 2) < 0 || buf[0] != 5 || readFully(client, buf + 2, buf[1]) < 0) {
        goto done;
    }
    unsigned char want = socksAuth ? 2 : 0;
    unsigned char chosen = 0xFF;
    for (int i = 0; i < buf[1]; i++) {
        if (buf[2 + i] == want) {
            chosen = want;
        }
    }
    unsigned char method[2] = {5, chosen};
    if (write(client, method, 2) != 2 || chosen == 0xFF) {
        goto done;
    }
    if (chosen == 2) {
        char user[256], pass[256];
        unsigned char status[2] = {1, 1};
        if (readFully(client, buf, 2) < 0 || readFully(client, (unsigned char *) user, buf[1]) < 0) {
            goto done;
        }
        user[buf[1]] = 0;
        if (readFully(client, buf, 1) < 0 || readFully(client, (unsigned char *) pass, buf[0]) < 0) {
            goto done;
        }
        pass[buf[0]] = 0;
        status[1] = strcmp(user, socksUser) == 0 && strcmp(pass, socksPass) == 0 ? 0 : 1;
        if (write(client, status, 2) != 2 || status[1] != 0) {
            goto done;
        }
    }
    if (readFully(client, buf, 4) < 0) {
        goto done;
    }
    char host[256];
    unsigned char cmd = buf[1], type = buf[3];
    if (type == 1) {
        if (readFully(client, buf, 4) < 0) {
            goto done;
        }
        inet_ntop(AF_INET, buf, host, sizeof(host));
    } else if (type == 3) {
        if (readFully(client, buf, 1) < 0 || readFully(client, (unsigned char *) host, buf[0]) < 0) {
            goto done;
        }
        host[buf[0]] = 0;
    } else if (type == 4) {
        if (readFully(client, buf, 16) < 0) {
            goto done;
        }
        inet_ntop(AF_INET6, buf, host, sizeof(host));
    } else {
        reply[1] = 8;
        write(client, reply, sizeof(reply));
        goto done;
    }
    if (readFully(client, buf, 2) < 0) {
        goto done;
    }
    char port[8];
    snprintf(port, sizeof(port), "%d", (buf[0] << 8) | buf[1]);
    if (cmd != 1) {
        reply[1] = 7;
        write(client, reply, sizeof(reply));
        goto done;
    }
    struct addrinfo hints, *found = NULL;
    memset(&hints, 0, sizeof(hints));
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, port, &hints, &found) != 0) {
        reply[1] = 4;
    } else {
        reply[1] = 5;
        for (struct addrinfo *ai = found; ai != NULL; ai = ai->ai_next) {
            target = socket(ai->ai_family, SOCK_STREAM, 0);
            if (target >= 0 && connect(target, ai->ai_addr, ai->ai_addrlen) == 0) {
                reply[1] = 0;
                break;
            }
            if (target >= 0) {
                close(target);
                target = -1;
            }
        }
        freeaddrinfo(found);
    }
    if (write(client, reply, sizeof(reply)) == sizeof(reply) && reply[1] == 0) {
        relay(client, target);
    }
done:
    if (target >= 0) {
        close(target);
    }
    close(client);
    return NULL;
}

JNIEXPORT jint JNICALL Java_net_fennora_sytaren_ecsocksserver_SocksService_startSocks5(JNIEnv *env, jobject self,
        jint port, jstring user, jstring password) {
    socksAuth = user != NULL && password != NULL;
    if (socksAuth) {
        copyString(env, user, socksUser);
        copyString(env, password, socksPass);
    }
    int fd = listenOn(SOCK_STREAM, port);
    if (fd < 0) {
        return -1;
    }
    socksFd = fd;
    for (;;) {
        int client = accept(fd, NULL, NULL);
        if (client < 0) {
            break;
        }
        pthread_t thread;
        if (pthread_create(&thread, NULL, serveClient, (void *) (long) client) == 0) {
            pthread_detach(thread);
        } else {
            close(client);
        }
    }
    return 0;
}

JNIEXPORT void JNICALL Java_net_fennora_sytaren_ecsocksserver_SocksService_stopSocks5(JNIEnv *env, jobject self) {
    int fd = socksFd;
    socksFd = -1;
    if (fd >= 0) {
        shutdown(fd, SHUT_RDWR);
        close(fd);
    }
}

JNIEXPORT jint JNICALL Java_net_fennora_sytaren_ecsocksserver_SocksService_startDnsServer(JNIEnv *env, jobject self, jint port) {
    int fd = listenOn(SOCK_DGRAM, port);
    if (fd < 0) {
        return -1;
    }
    dnsFd = fd;
    unsigned char q[512], r[512];
    while (dnsFd == fd) {
        struct sockaddr_storage from;
        socklen_t fromLen = sizeof(from);
        ssize_t n = recvfrom(fd, q, sizeof(q), 0, (struct sockaddr *) &from, &fromLen);
        if (n < 12) {
            continue;
        }
        /* the question's name, as dotted text, and where the question ends */
        char name[256];
        int at = 12, len = 0;
        while (at < n && q[at] != 0 && len + q[at] + 1 < (int) sizeof(name)) {
            if (len > 0) {
                name[len++] = '.';
            }
            memcpy(name + len, q + at + 1, q[at]);
            len += q[at];
            at += q[at] + 1;
        }
        name[len] = 0;
        int end = at + 5;
        if (end > n) {
            continue;
        }
        int qtype = (q[at + 1] << 8) | q[at + 2];
        memcpy(r, q, (size_t) end);
        r[2] = 0x81 | (q[2] & 0x01);
        r[3] = 0x80;
        r[4] = 0;
        r[5] = 1;
        memset(r + 6, 0, 6);
        int out = end, answers = 0;
        struct addrinfo hints, *found = NULL;
        memset(&hints, 0, sizeof(hints));
        hints.ai_family = AF_INET;
        hints.ai_socktype = SOCK_STREAM;
        if (getaddrinfo(name, NULL, &hints, &found) != 0) {
            r[3] |= 3;
        } else {
            for (struct addrinfo *ai = found; ai != NULL && qtype == 1 && out + 16 <= (int) sizeof(r); ai = ai->ai_next) {
                unsigned char rr[16] = {0xC0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4};
                memcpy(rr + 12, &((struct sockaddr_in *) ai->ai_addr)->sin_addr, 4);
                memcpy(r + out, rr, 16);
                out += 16;
                answers++;
            }
            freeaddrinfo(found);
        }
        r[7] = (unsigned char) answers;
        sendto(fd, r, (size_t) out, 0, (struct sockaddr *) &from, fromLen);
    }
    return 0;
}

JNIEXPORT void JNICALL Java_net_fennora_sytaren_ecsocksserver_SocksService_stopDnsServer(JNIEnv *env, jobject self) {
    int fd = dnsFd;
    dnsFd = -1;
    if (fd >= 0) {
        shutdown(fd, SHUT_RDWR);
        close(fd);
    }
}
