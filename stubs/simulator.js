// Stand-in for the JavaScript simulator, a host program that can't be had here. It does only the
// simulator's part of the handshake with renbefen.simulator.JavaScriptSimulatorAPI: it listens on
// 6969 and answers the planner's "connected", connects back to the planner on 1234, sends "ping"
// and prints the "pong" that comes back.
// Start it before the planner: node stubs/simulator.js
const net = require('net');
const readline = require('readline');

const SIMULATOR_PORT = 6969;
const PLANNER_PORT = 1234;
const HOST = process.env.RENBEFEN_HOST || '127.0.0.1';

function lines(socket, onLine) {
  readline.createInterface({ input: socket }).on('line', onLine);
}

const server = net.createServer((planner) => {
  console.log('planner connected');
  lines(planner, (line) => {
    console.log('from planner: ' + line);
    if (line === 'connected') {
      planner.write('simulator ready\n');
    }
  });

  const client = net.connect(PLANNER_PORT, HOST, () => {
    console.log('connected to planner on ' + PLANNER_PORT);
    client.write('ping\n');
  });
  lines(client, (line) => console.log('from planner: ' + line));
  client.on('error', (e) => console.log('connection to planner failed: ' + e.message));
});

server.listen(SIMULATOR_PORT, HOST, () => console.log('simulator stand-in listening on ' + SIMULATOR_PORT));
